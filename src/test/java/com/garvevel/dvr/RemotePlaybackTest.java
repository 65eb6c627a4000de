/*
 * Drives the screens that play and manage media. RemoteActivity rows open IjkPlaybackActivity or
 * ImageDetailActivity, Playback3Activity locks a camera clip, and Playback2Activity plays, seeks,
 * locks and deletes. Camera-backed screens talk to the camera through its HTTP commands, which the
 * tests check in camera.commands() and in files on the card. Local screens use files written into
 * StoragePaths.localVideoDir. Player timing is advanced by idling the main looper for set
 * durations.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.MediaListTestSupport.click;
import static com.garvevel.dvr.MediaListTestSupport.clickRow;
import static com.garvevel.dvr.MediaListTestSupport.list;
import static com.garvevel.dvr.MediaListTestSupport.openRemote;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.garvevel.cckit.StoragePaths;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.vov.vitamio.widget.VideoView;

/** A camera video plays, a camera photo is downloaded, viewed and deleted, the twin players. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest extends CameraScreenTest {
    /**
     * The clip name shared by the lock and local-play tests. Its camera path is A:\VIDEO\ plus
     * this name.
     */
    private static final String CLIP = "2024_0502_101010_001HI.MOV";

    @Test
    public void aCameraVideoPlaysItsLowResolutionStreamWithTheResolution() throws Exception {
        RemoteActivity remote = openRemote();
        // Row 0 is a date header, so row 1 is the first clip.
        clickRow(list(remote, 0), 1);
        Intent player = shadowOf(remote).getNextStartedActivity();
        assertEquals(IjkPlaybackActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the LO file beside the listed HI clip, and mode 0.
        assertEquals("http://192.168.1.254/VIDEO/2024_0502_101010_001LO.MOV", player.getStringExtra("path"));
        assertEquals(0, player.getIntExtra("mode", -1));

        IjkPlaybackActivity playback = Robolectric.buildActivity(IjkPlaybackActivity.class, player).setup().get();
        // The resolution comes from the w and h values in the camera's 4005 reply, so
        // w:1920,h:1080 shows as "1920x1080".
        await(() -> "1920x1080".equals(text(playback, R.id.txtResolution)));
        assertTrue(camera.commands().contains("4005 /VIDEO/2024_0502_101010_001LO.MOV"));
        assertEquals("Playback", text(playback, R.id.bar_gallery));
        // 256 KB shows as "0.25MB".
        assertEquals("0.25MB", text(playback, R.id.txtSize));
        VideoPlayView video = (VideoPlayView) ((FrameLayout) playback.findViewById(R.id.video_layout)).getChildAt(0);
        await(video::isPlaying);
    }

    @Test
    public void aCameraPhotoIsDownloadedOpenedAndDeletedFromTheViewer() throws Exception {
        RemoteActivity remote = openRemote();
        click(remote, R.id.photo_btn);
        // A photo that has not been downloaded asks to download it instead of opening it.
        clickRow(list(remote, 1), 1);
        assertEquals("Download the selected photos to the phone?", dialogText());
        pressOk();
        File local = new File(StoragePaths.localPhotoDir, "2024_0502_101500_003.JPG");
        await(() -> "Download complete".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(new File(card.getRoot(), "PHOTO/2024_0502_101500_003.JPG").length(), local.length());

        // Once the photo exists locally, the same click opens the viewer for a result with request
        // code 1 and the local path.
        clickRow(list(remote, 1), 1);
        ShadowActivity.IntentForResult viewer = shadowOf(remote).getNextStartedActivityForResult();
        assertEquals(1, viewer.requestCode);
        assertEquals(local.getAbsolutePath(), viewer.intent.getStringExtra("path"));
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, viewer.intent).setup().get();
        detail.findViewById(R.id.tv_delete).performClick();
        pressOk();
        assertTrue(detail.isFinishing());
        // Feeding the viewer's result back to the list is what sends 4003 for the camera copy and
        // removes the row.
        shadowOf(remote).receiveResult(viewer.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(camera.waitFor("4003 str=A:\\PHOTO\\2024_0502_101500_003.JPG", 5000));
        assertFalse(new File(card.getRoot(), "PHOTO/2024_0502_101500_003.JPG").exists());
        assertEquals(0, list(remote, 1).getAdapter().getItemCount());
    }

    @Test
    public void playback3LocksACameraClipAndPlayback2PlaysAndDeletesALocalOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback3Activity.class)
                .putExtra("path", "http://192.168.1.254/VIDEO/" + CLIP)
                .putExtra("fPath", "A:\\VIDEO\\" + CLIP).putExtra("lock", false).putExtra("pos", 1);
        Playback3Activity p3 = Robolectric.buildActivity(Playback3Activity.class, intent).setup().get();
        await(((VideoView) p3.findViewById(R.id.softMonitor))::isPlaying);
        assertEquals("Playback", text(p3, R.id.bar_gallery));
        // Cancel locks nothing; OK sends 8011 and the clip plays on from its new place.
        p3.findViewById(R.id.btn_lock).performClick();
        press(R.id.btn_left);
        p3.findViewById(R.id.btn_lock).performClick();
        pressOk();
        await(() -> "Video locked".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Only one command reached the camera, so the cancelled prompt sent nothing.
        assertEquals("[8011 str=A:\\VIDEO\\" + CLIP + "]", camera.commands().toString());
        assertTrue(new File(card.getRoot(), "VIDEO/RO/" + CLIP).exists());
        assertEquals(View.GONE, p3.findViewById(R.id.btn_lock).getVisibility());
        await(((VideoView) p3.findViewById(R.id.softMonitor))::isPlaying);
        // Back returns RESULT_OK with the new RO paths, so the caller can update its row.
        p3.findViewById(R.id.bar_left_imgBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p3).getResultCode());
        assertEquals("A:\\VIDEO\\RO\\" + CLIP, shadowOf(p3).getResultIntent().getStringExtra("fPath"));
        assertEquals("http://192.168.1.254/VIDEO/RO/" + CLIP, shadowOf(p3).getResultIntent().getStringExtra("path"));

        File clip = write(StoragePaths.localVideoDir, CLIP, new byte[1024]);
        intent = new Intent(RuntimeEnvironment.getApplication(), Playback2Activity.class).putExtra("mode", 0)
                .putExtra("path", clip.getAbsolutePath()).putExtra("name", CLIP).putExtra("pos", 3);
        Playback2Activity p2 = Robolectric.buildActivity(Playback2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The 1024-byte local file still reports a total time of one minute here.
        assertEquals("01:00", text(p2, R.id.txt_time_total));
        p2.findViewById(R.id.play_btn).performClick();
        // After 2.5 s of playback the current time shows whole seconds, "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", text(p2, R.id.txt_time_current));
        p2.findViewById(R.id.delete_btn).performClick();
        pressOk();
        assertFalse(clip.exists());
        // A delete returns result code 2 and echoes the "pos" extra, 3, so the caller knows which
        // row to drop.
        assertEquals(2, shadowOf(p2).getResultCode());
        assertEquals(3, shadowOf(p2).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void theCameraVideoScreenOpensWhileTheCameraIsSlowToAnswer() throws Exception {
        // A camera that answers 4005 after 6 s, on a proxy port of its own.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = slow.accept()) {
                    // The six-second delay is longer than the three seconds the screen is allowed
                    // to take to open.
                    Thread.sleep(6000);
                    // The body is ASCII, so its character count equals the byte count given in
                    // Content-Length.
                    String body = "<Reply>\n<Cmd>4005</Cmd>\n<Status>0</Status>\n<String>w:1920,h:1080,</String>\n</Reply>\n";
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                }
            }).start();
            Intent intent = new Intent().putExtra("mode", 0).putExtra("path", "http://192.168.1.254/VIDEO/2024_0502_101010_001LO.MOV");
            String proxyPort = System.getProperty("http.proxyPort");
            // Sends the player's HTTP request for the resolution to this socket; the earlier value
            // is put back in finally.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            try {
                long start = System.currentTimeMillis();
                IjkPlaybackActivity playback = Robolectric.buildActivity(IjkPlaybackActivity.class, intent).setup().get();
                // setup finishing in under 3 s shows that the 4005 wait does not block the main
                // thread. The resolution still shows once the late reply arrives.
                assertTrue(System.currentTimeMillis() - start < 3000);
                await(() -> "1920x1080".equals(text(playback, R.id.txtResolution)));
            } finally {
                System.setProperty("http.proxyPort", proxyPort);
            }
        }
    }

    @Test
    public void playback2LeftBeforeTheLockReplyAndReplayedAfterASeek() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback2Activity.class).putExtra("mode", 1)
                .putExtra("path", "http://192.168.1.254/VIDEO/" + CLIP).putExtra("fPath", "A:\\VIDEO\\" + CLIP);
        // Mode 1 with fPath is the camera form of Playback2Activity, and this controller is used
        // to destroy it early.
        ActivityController<Playback2Activity> remote = Robolectric.buildActivity(Playback2Activity.class, intent).setup();
        remote.get().findViewById(R.id.lock_btn).performClick();
        press(R.id.btn_right);
        remote.get().findViewById(R.id.back_btn).performClick();
        // The screen is destroyed before the lock reply comes back, yet 8011 still reaches the
        // camera and the move into RO still happens.
        remote.pause().stop().destroy();
        assertTrue(camera.waitFor("8011 str=A:\\VIDEO\\" + CLIP, 5000));
        idle(500);
        assertTrue(new File(card.getRoot(), "VIDEO/RO/" + CLIP).exists());

        // A seek of the user pauses; the replay after the end plays from the start.
        File clip = write(StoragePaths.localVideoDir, CLIP, new byte[1024]);
        intent = new Intent(RuntimeEnvironment.getApplication(), Playback2Activity.class).putExtra("mode", 0)
                .putExtra("path", clip.getAbsolutePath()).putExtra("name", CLIP);
        Playback2Activity p2 = Robolectric.buildActivity(Playback2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = p2.findViewById(R.id.buffer);
        SeekBar bar = p2.findViewById(R.id.seekBar);
        // Calls the SeekBar callbacks as a user drag would, moving to 58000 ms near the end of the
        // minute-long clip.
        p2.onStartTrackingTouch(bar);
        bar.setProgress(58000);
        p2.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        p2.findViewById(R.id.play_btn).performClick();
        // Three seconds from 58 s runs past the end, so playback stops and the time resets to
        // "00:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(video.isPlaying());
        assertEquals("00:00", text(p2, R.id.txt_time_current));
        p2.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Playing again starts from the beginning, so 1.5 s shows "00:01".
        assertTrue(video.isPlaying());
        assertEquals("00:01", text(p2, R.id.txt_time_current));
    }
}
