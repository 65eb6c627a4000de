/*
 * Drives LiveView3Activity against the simulated camera and card from CameraScreenTest, which
 * records each command the page sends and can push notifications to the page. Each step pairs a
 * click with awaitCommand or await for the command and the change on screen, and dialogs are
 * answered with press. The first test covers the stream, recording, camera pushes, snapshots, the
 * screens the buttons start and disconnecting. The second covers a removed card, rotation, back in
 * landscape and the stream paused in the background. page is set at the start of each test and
 * read by the helpers.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevel.cckit.StoragePaths;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The live view plays the stream, records and stops on the camera, follows its pushes, takes photos. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends CameraScreenTest {
    /**
     * Set in each test before any helper reads it.
     */
    private LiveView3Activity page;

    private String recordText() {
        return ((TextView) page.findViewById(R.id.txt_record)).getText().toString();
    }

    /**
     * The container that holds the player view, expected as its first child.
     */
    private FrameLayout monitor() {
        return page.findViewById(R.id.monitor_container);
    }

    @Test
    public void streamsRecordsFollowsPushesAndTakesPhotos() throws Exception {
        ActivityController<LiveView3Activity> controller = Robolectric.buildActivity(LiveView3Activity.class).setup();
        page = controller.get();
        // Opening the live view turns the stream on with 2015 par=1.
        awaitCommand("2015 par=1");
        assertSent("3024", "2015 par=1");
        assertSent("2016");
        // The page's own player is attached to the monitor, playing, with the live stream URL as
        // its data source.
        assertSame(page.videoPlayer, monitor().getChildAt(0));
        assertTrue(page.videoPlayer.isPlaying());
        assertEquals(StoragePaths.liveStreamUrl, page.videoPlayer.getMediaPlayer().getDataSource());

        // The record button toggles: 2001 par=1 starts and 2001 par=0 stops, and the label swaps
        // to match each time.
        page.findViewById(R.id.txt_record).performClick();
        awaitCommand("2001 par=1");
        assertTrue(camera.isRecording());
        assertEquals(page.getString(R.string.stop_record), recordText());
        page.findViewById(R.id.txt_record).performClick();
        awaitCommand("2001 par=0");
        assertFalse(camera.isRecording());
        assertEquals(page.getString(R.string.start_record), recordText());

        // The camera says on port 3333 that it started recording by itself.
        assertTrue(camera.push("1"));
        // The push arrives asynchronously, so the label is polled.
        await(() -> page.getString(R.string.stop_record).equals(recordText()));

        // Counts the card's PHOTO folder before the snapshot; command 1001 must add one file to
        // it.
        int photos = new File(card.getRoot(), "PHOTO").list().length;
        page.findViewById(R.id.snapshot_btn).performClick();
        awaitCommand("1001");
        assertEquals(page.getString(R.string.take_pic_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(photos + 1, new File(card.getRoot(), "PHOTO").list().length);

        // The camera's recordings: recording stops first, then the camera goes to playback mode.
        page.findViewById(R.id.remote_btn).performClick();
        // Opening the camera's recordings while the camera records first asks to stop.
        assertEquals(page.getString(R.string.playback_and_stop_record), dialogText());
        press(R.id.btn_right);
        awaitCommand("3001 par=2");
        // Stop recording is sent before the switch to playback mode.
        assertSent("2001 par=0", "3001 par=2");
        assertEquals(RemoteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Back from there, recording goes on; the settings ask to stop it.
        controller.pause().resume();
        // Waits for the camera to report recording again, then lets 300 ms of posted work run
        // before settings are clicked.
        await(() -> camera.isRecording());
        idle(300);
        page.findViewById(R.id.setting_btn).performClick();
        assertEquals(page.getString(R.string.setting_and_stop_record), dialogText());
        press(R.id.btn_right);
        // Confirming the settings dialog starts EditDeviceActivity; each started screen is
        // followed by pause and resume to come back.
        assertEquals(EditDeviceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        page.findViewById(R.id.local_btn).performClick();
        assertEquals(LocalActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();

        // A second camera plugged in (1001) on a camera without picture-in-picture: the stream reloads.
        View loading = page.findViewById(R.id.loading_progressbar);
        // The loading indicator must be hidden first, so that its reappearance after the push
        // shows the reload.
        await(() -> loading.getVisibility() != View.VISIBLE);
        assertTrue(camera.push("1001"));
        await(() -> loading.getVisibility() == View.VISIBLE);

        // Back asks first; OK disconnects.
        page.findViewById(R.id.left_btn).performClick();
        assertEquals(page.getString(R.string.confirm_disconnect), dialogText());
        press(R.id.btn_right);
        // Confirming sends 3036, and the page finishes with RESULT_OK and resultCode 3036 in its
        // result intent.
        awaitCommand("3036");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(3036, shadowOf(page).getResultIntent().getIntExtra("resultCode", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void rotationKeepsThePlayerAndARemovedCardBlocksRecording() throws Exception {
        // The camera reports no card before the page opens, so a toast warns at startup.
        camera.setSdStatus(0);
        ActivityController<LiveView3Activity> controller = Robolectric.buildActivity(LiveView3Activity.class).setup();
        page = controller.get();
        awaitCommand("2015 par=1");
        assertEquals(page.getString(R.string.sd_card_removed), ShadowToast.getTextOfLatestToast());
        // With no card, the record button shows a dialog instead of recording; btn_single
        // dismisses it.
        page.findViewById(R.id.txt_record).performClick();
        assertEquals(page.getString(R.string.sd_card_removed), dialogText());
        press(R.id.btn_single);

        // Switches the qualifiers to landscape and delivers the change to the same activity
        // instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(page.getResources().getConfiguration()));
        // The landscape layout has btn_record, and the same player object stays in the monitor.
        assertTrue(page.findViewById(R.id.btn_record) != null);
        assertSame(page.videoPlayer, monitor().getChildAt(0));
        page.findViewById(R.id.btn_record).performClick();
        idle(500);
        // After 500 ms no start-recording command has gone out, so the card check also holds in
        // landscape.
        assertFalse(camera.commands().contains("2001 par=1"));
        // Back in landscape turns the screen to portrait.
        page.onBackPressed();
        // Back in landscape requests sensor portrait instead of leaving the page.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());

        // Sent to the background: the paused stream is not taken for a stall, so no reconnect.
        controller.pause();
        // Only commands sent after the pause are checked, over seven seconds of idle.
        int sent = camera.commands().size();
        idle(7000);
        assertFalse(camera.commands().subList(sent, camera.commands().size()).contains("2015 par=1"));
    }
}
