package com.garvevel.dvr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.summitech.avdeo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import camera.CameraStandIn;

/** The device pages' tests: the camera stand-in on its card folder, and waiting on the main looper. */
public abstract class CameraScreenTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        CameraStandIn.seed(card.getRoot());
        camera = new CameraStandIn(card.getRoot()).start();
    }

    @After
    public void stopCamera() {
        CCKit.getInstance().release();
        camera.stop();
    }

    /** Runs the main looper until done holds; fails after 15 s. */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the command to reach the camera, then lets its reply arrive. */
    void awaitCommand(String command) throws Exception {
        await(() -> camera.commands().contains(command));
        idle(300);
    }

    /** Runs the main looper for about ms. */
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The message of the dialog on top, or null when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.txt_content)).getText().toString() : null;
    }

    /** Presses a button (R.id.btn_right, btn_left, btn_single) of the dialog on top. */
    static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
