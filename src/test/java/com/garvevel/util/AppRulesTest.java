/*
 * Covers four app-wide helpers on Robolectric's application: a licence check fired by a
 * connectivity broadcast, language choice, a stored permission version, and cache size and
 * clearing. The licence test starts the camera helper on the temporary folder and waits until it
 * has seen the refused connection to the activation host. It then checks that no legal flags were
 * written and no dialog was shown. The other tests call static helpers on the application context
 * and check what they return.
 */
package com.garvevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.summitech.avdeo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import camera.CameraStandIn;

/** Background rules of the app: the licence check, language, permission version, cache. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void licenceCheckOnMobileDataWithNoServerLeavesTheAppAsItWas() throws Exception {
        CameraStandIn camera = new CameraStandIn(card.getRoot()).start();
        try {
            SharedPreferences prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the values are stored before the broadcast is
            // sent.
            prefs.edit().putString("sn", "SN0001").putString("macAddr", "00:11:22:33:44:55").putBoolean("add", true).commit();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // The receiver that AppInitializer registered starts the check; the request goes out
            // and nothing answers it.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling runs the registered receiver on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Allows up to 20 s for the refused connection to show up among what the camera helper
            // saw.
            assertTrue(camera.waitFor("refused activation.example:443", 20000));
            // Half a second for the failure to post back, then another idle, before checking that
            // nothing changed.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Neither legal nor preLegal is written when the request fails.
            assertFalse(prefs.contains("legal"));
            assertFalse(prefs.contains("preLegal"));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void languageIsTheSavedOneOrTheSystemOne() {
        // With no language saved the result is -1, and applyLanguage hands back the very same
        // context.
        assertEquals(-1, LanguageUtil.getSavedLanguage(app));
        assertSame(app, LanguageUtil.applyLanguage(app));
        // Index 11 is not supported, so getLocale falls back to the system locale, while 10 still
        // maps to uk_UA.
        assertFalse(LanguageUtil.isSupportedLanguage(11));
        assertEquals(LanguageUtil.getSystemLocale(), LanguageUtil.getLocale(11));
        assertEquals(new Locale("uk", "UA"), LanguageUtil.getLocale(10));

        // Saving 0 and applying gives a context whose ok string is 确定; saving 1 gives OK.
        LanguageUtil.saveLanguage(app, 0);
        assertEquals("确定", LanguageUtil.applyLanguage(app).getString(R.string.ok));
        LanguageUtil.saveLanguage(app, 1);
        assertEquals("OK", LanguageUtil.applyLanguage(app).getString(R.string.ok));
    }

    @Test
    public void permissionPromptIsDueOncePerStoredVersion() {
        // Nothing is stored yet, so any version counts as newer; after 2022011201 is saved, that
        // same value no longer does, but a value one higher does.
        assertTrue(PermissionVersionStore.isNewerVersion(app, 2022011201L));
        PermissionVersionStore.saveVersion(app, 2022011201L);
        assertFalse(PermissionVersionStore.isNewerVersion(app, 2022011201L));
        assertTrue(PermissionVersionStore.isNewerVersion(app, 2022011202L));
    }

    @Test
    public void appFolderFallsBackToInternalStorageWithoutExternal() {
        // A context whose external files directory is null forces the internal fallback.
        Context noExternal = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        // The folder name given is created under getFilesDir(); the remaining four arguments are
        // null here.
        StorageUtil.initAppDirs(noExternal, "NoExternal", null, null, null, null);
        assertTrue(new File(app.getFilesDir(), "NoExternal").isDirectory());
    }

    @Test
    public void cacheSizeShowsAndClearingEndsAt100() throws Exception {
        // 2048 bytes shows as 2.00KB, with two decimals; after clearing, the same format gives
        // 0.00KB.
        Files.write(new File(app.getCacheDir(), "a.bin").toPath(), new byte[2048]);
        assertEquals("2.00KB", CacheUtil.getCacheSize(app));
        final List<Integer> progress = new ArrayList<>();
        CacheUtil.clearCache(app, progress::add);
        // Up to 500 rounds of 10 ms (about 5 s), idling the main looper each time so that posted
        // progress values reach the list.
        for (int i = 0; i < 500 && !progress.contains(100); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last value reported is 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("0.00KB", CacheUtil.getCacheSize(app));
    }
}
