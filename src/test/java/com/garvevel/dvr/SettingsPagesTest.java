/*
 * Covers CommonSettingActivity's cache size, the clear-cache prompt, and the link to the language
 * page. It then covers LanguageActivity choosing Chinese, which saves the choice, exits and kills
 * the process, and restarts at a new task. The exit is intercepted with a SecurityManager so the
 * test runner survives, and the restart intent is opened to check that the new language took
 * effect.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.HomePagesTest.page;
import static com.garvevel.dvr.InfoPagesTest.open;
import static com.garvevel.dvr.InfoPagesTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvevel.util.LanguageUtil;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The common settings and the language page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void commonSettingsShowAndClearTheCache() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "request.cache");
        // 2048 bytes in the cache directory show as "2.00KB".
        Files.write(cached.toPath(), new byte[2048]);
        CommonSettingActivity page = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        assertEquals("Common settings", title(page));
        assertEquals("2.00KB", text(page.findViewById(R.id.tv_cache_size)));

        // Cancel only closes the prompt.
        page.findViewById(R.id.layout_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Cancel neither clears the cache nor sends the task to the back.
        assertFalse(shadowOf(page).isTaskMovedToBack());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.layout_clear_cache).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.txt_content);
        assertEquals("Clear the cache?", text(confirm));
        confirm.getRootView().findViewById(R.id.btn_right).performClick();
        TextView size = page.findViewById(R.id.tv_cache_size);
        // Clearing finishes off the main thread, so this polls up to 300 × 10 ms, about 3 s,
        // running posted work each time.
        for (int i = 0; i < 300 && !text(size).equals("0.00KB"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0.00KB", text(size));
        assertFalse(cached.exists());
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.layout_language).performClick();
        // The page helper names the started activity, so the language row opens LanguageActivity.
        assertEquals("LanguageActivity", page(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void choosingALanguageSavesItAndTheAppRestartsInIt() throws Exception {
        LanguageActivity page = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("Language", title(page));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Row 0 is Chinese. Row 1 is English, the system language, marked by its flag.
        View chinese = list.getChildAt(0);
        assertEquals("简体中文", text(chinese.findViewById(R.id.txt)));
        assertEquals("English is the system's", View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_flag).getVisibility());
        Button sure = page.findViewById(R.id.btn_sure);
        // The confirm button stays disabled until a language other than the current one is picked.
        assertFalse(sure.isEnabled());
        chinese.performClick();
        assertTrue(sure.isEnabled());

        // Confirming ends the process (System.exit) so that the app restarts; this test stops the exit.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            sure.performClick();
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Cleared in finally so later tests run without this manager.
            System.setSecurityManager(null);
        }
        // Chinese is saved as language 0.
        assertEquals(0, LanguageUtil.getSavedLanguage(page));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(page).getNextStartedActivity();
        // The restart intent carries exactly NEW_TASK and CLEAR_TASK, so it replaces the whole
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The restarted first page shows the connect button in Chinese.
        assertEquals("连接记录仪", text(open(restart).findViewById(R.id.btn_connect)));
    }
}
