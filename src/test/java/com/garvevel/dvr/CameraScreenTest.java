package com.garvevel.dvr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.summitech.avdeo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import camera.CameraStandIn;
import dialog.ButtonDialog;

/**
 * The tests against the camera: the camera stand-in on its card folder, a phone with room for downloads.
 * Its static helpers (waiting on the main looper, the dialog on top) serve the album tests too.
 */
public abstract class CameraScreenTest {
    /**
     * Each test gets a fresh card folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments after the path are block count, free blocks and available blocks, 1 << 20
        // = 1048576 each, so the phone shows every block free for downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The card is seeded before the camera starts, so it serves the seeded files from its
        // first request.
        CameraStandIn.seed(card.getRoot());
        camera = new CameraStandIn(card.getRoot()).start();
    }

    @After
    public void stopCamera() {
        // The kit is reached through getInstance, so its state would otherwise carry over into the
        // next test; it is released before the camera stops.
        CCKit.getInstance().release();
        camera.stop();
    }

    /** Runs the main looper, its clock keeping pace, until done holds; fails after 15 s. */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 20 ms and sleeps 20 ms, keeping posted delays in
            // step with real worker threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for the command to reach the camera, then lets its reply arrive. */
    void awaitCommand(String command) throws Exception {
        await(() -> camera.commands().contains(command));
        // Once the command is logged, 300 ms lets its reply arrive and be handled.
        idle(300);
    }

    /** Checks that the camera received these commands in this order (other commands may come between). */
    void assertSent(String... commands) {
        List<String> got = camera.commands();
        int at = 0;
        for (String c : commands) {
            // The search starts after the previous match, which enforces the order; a repeated
            // command such as "3035", "3035" needs two separate entries in the log.
            int next = got.subList(at, got.size()).indexOf(c);
            assertTrue(c + " not sent (in order) in " + got, next >= 0);
            at += next + 1;
        }
    }

    /** Runs the main looper for about ms. */
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The text of the activity's TextView id. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the button dialog on top, or null when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing ButtonDialog counts; any other dialog gives null.
        return d instanceof ButtonDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.txt_content)).getText().toString() : null;
    }

    /** Whether a progress dialog shows. */
    static boolean progressShows() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof dialog.ProgressDialog && d.isShowing());
    }

    /** Presses a button (R.id.btn_right, btn_left, btn_single) of the dialog on top. */
    static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Presses the OK (right) button of the dialog on top and runs what it posts. */
    static void pressOk() {
        press(R.id.btn_right);
        // The click may post work; idle runs it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
