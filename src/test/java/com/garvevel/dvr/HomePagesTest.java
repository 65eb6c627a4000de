/*
 * Tests the launch page, the home page and the me page with no camera involved, so unlike the
 * other page tests it does not extend CameraScreenTest. Started pages are read from Robolectric's
 * lists of started activities. awaitStart polls for a plain start; forResult takes the last start
 * for a result and clears the lists, so later reads see only new starts; page shortens a class
 * name for comparison. Results are handed back with receiveResult to drive the flows between
 * pages.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.InfoPagesTest.open;
import static com.garvevel.dvr.InfoPagesTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import dialog.ButtonDialog;

/** The launch, the home page and the me page. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /** The page the activity starts next, waiting up to 3 s for its worker threads. */
    static Intent awaitStart(Activity a) throws InterruptedException {
        // 300 passes, each a looper idle plus a 10 ms sleep, make about 3 s. A null return means
        // nothing was started in that time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The page last started for a result; clears the lists of started pages. */
    static IntentForResult forResult(Activity a) {
        // Clearing after the read keeps this start from showing up again in a later
        // getNextStartedActivity.
        IntentForResult last = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return last;
    }

    static String page(Intent intent) {
        // Strips the com.garvevel.dvr. prefix, so MainActivity's intent gives 'MainActivity'. A
        // null intent gives null, which lets callers compare cases where no page was started.
        return intent == null ? null : intent.getComponent().getClassName().replace("com.garvevel.dvr.", "");
    }

    @Test
    public void firstLaunchShowsTheAgreementLaterLaunchesSkipIt() throws Exception {
        // A first launch starts AgreementActivity for a result at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntentForResult agreement = forResult(splash);
        assertEquals("AgreementActivity", page(agreement.intent));
        Activity page = open(agreement.intent);
        page.findViewById(R.id.btn_decline).performClick();
        // The declining page's own result code is passed back. The splash then finishes and starts
        // nothing.
        shadowOf(splash).receiveResult(agreement.intent, shadowOf(page).getResultCode(), null);
        assertTrue(splash.isFinishing());
        assertNull(awaitStart(splash));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        agreement = forResult(splash);
        page = open(agreement.intent);
        page.findViewById(R.id.btn_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Timing starts before the accepting result, so the later check proves MainActivity came
        // only after at least one second.
        long start = System.nanoTime();
        shadowOf(splash).receiveResult(agreement.intent, Activity.RESULT_OK, null);
        assertEquals("MainActivity", page(awaitStart(splash)));
        assertTrue("after the one-second timer", System.nanoTime() - start >= 1_000_000_000L);
        assertTrue(splash.isFinishing());
        // The default here is true, so reading false proves that accepting stored isAgreement as
        // false.
        assertFalse(splash.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("isAgreement", true));

        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        splash.dispatchTouchEvent(touch); // the first touch event takes long in Robolectric
        start = System.nanoTime();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The later launch starts nothing at once, since the agreement is skipped and the timer is
        // still running. The touch then starts MainActivity well within one second.
        assertNull(shadowOf(later).getNextStartedActivity());
        later.dispatchTouchEvent(touch);
        assertEquals("MainActivity", page(awaitStart(later)));
        assertTrue("a touch skips the timer", System.nanoTime() - start < 1_000_000_000L);
    }

    @Test
    public void homeOpensItsPagesAsksToQuitAndAsksPermissionsOncePerVersion() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The request uses code 20 and asks only for ACCESS_FINE_LOCATION. A second MainActivity
        // asks for nothing, so the request is remembered across activities.
        assertEquals(20, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());

        home.findViewById(R.id.btn_connect).performClick();
        // Each home button starts its page for a result with its own code: 1 for adding a device,
        // 2 for the album, 3 for the me page.
        IntentForResult next = forResult(home);
        assertEquals("AddDeviceActivity", page(next.intent));
        assertEquals(1, next.requestCode);
        home.findViewById(R.id.btn_album).performClick();
        next = forResult(home);
        assertEquals("LocalActivity", page(next.intent));
        assertEquals(2, next.requestCode);
        // The default of true makes this a check that the album is told it is not connected.
        assertFalse(next.intent.getBooleanExtra("isConnected", true));
        // A result code of 3 from the album makes home open the me page.
        shadowOf(home).receiveResult(next.intent, 3, null);
        assertEquals("the album's me tab", "MeActivity", page(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.btn_me).performClick();
        next = forResult(home);
        assertEquals("MeActivity", page(next.intent));
        assertEquals(3, next.requestCode);

        // Back asks before quitting. The left button keeps the app open, and the right one
        // finishes home.
        home.onBackPressed();
        ButtonDialog quit = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit the app?", ((TextView) quit.findViewById(R.id.txt_content)).getText().toString());
        quit.findViewById(R.id.btn_left).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void meTabsReturnToHomeAndRowsOpenTheirPages() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] opened = new String[3];
        // Each me tab is pressed on a fresh me page, and that page's result sent back to home
        // decides what home starts next.
        int[] tabs = {R.id.txt_dash_cam, R.id.txt_album, R.id.txt_home};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(R.id.btn_me).performClick();
            Intent toMe = forResult(home).intent;
            Activity me = open(toMe);
            me.findViewById(tabs[i]).performClick();
            assertTrue(me.isFinishing());
            shadowOf(home).receiveResult(toMe, shadowOf(me).getResultCode(), null);
            opened[i] = page(shadowOf(home).getNextStartedActivity());
        }
        // The dash cam tab leads to adding a device, the album tab to the album, and the home tab
        // to nothing.
        assertArrayEquals(new String[]{"AddDeviceActivity", "LocalActivity", null}, opened);

        // A me page on its own: each row opens its page, and left_btn finishes it.
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("Me", title(me));
        me.findViewById(R.id.layout_common_setting).performClick();
        assertEquals("CommonSettingActivity", page(shadowOf(me).getNextStartedActivity()));
        me.findViewById(R.id.layout_help).performClick();
        assertEquals("HelpActivity", page(shadowOf(me).getNextStartedActivity()));
        me.findViewById(R.id.layout_about).performClick();
        assertEquals("AboutActivity", page(shadowOf(me).getNextStartedActivity()));
        me.findViewById(R.id.left_btn).performClick();
        assertTrue(me.isFinishing());
    }
}
