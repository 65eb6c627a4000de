/*
 * Plays a local recording through IjkPlaybackActivity under Robolectric, checking positions in
 * whole seconds after timed idles of the main looper. The first test writes files with
 * MediaListTestSupport.write, opens the album, clicks the video row and builds the player from the
 * intent the album started. The second test builds the player directly and drives its lifecycle by
 * hand through an ActivityController. tap feeds the seek bar a touch, and await and text come from
 * CameraScreenTest.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.CameraScreenTest.await;
import static com.garvevel.dvr.CameraScreenTest.text;
import static com.garvevel.dvr.MediaListTestSupport.clickRow;
import static com.garvevel.dvr.MediaListTestSupport.openAlbum;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.io.File;
import java.time.Duration;

/** A video of the album plays, pauses and seeks, and its crop button opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class IjkPlaybackActivityTest {

    /**
     * Touches the bar at a fraction of its track, which is the width less both paddings, measured
     * from the left padding: width 300 with paddings of 20 gives 20 + 260 × 0.5 = 150 for 0.5. A
     * down and then an up at the same point, 50 ms apart and at half the height, make a tap rather
     * than a drag.
     */
    private static void tap(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void aLocalVideoPlaysPausesSeeksAndGoesToTheEditor() throws Exception {
        // 2048 zero bytes: the name gives the event time asserted below, and 2048 bytes round to
        // the 0.00 MB shown.
        File video = write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", new byte[2048]);
        // A photo is written too, because openAlbum waits until both lists are non-empty.
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", new byte[] {1});
        LocalActivity album = openAlbum();
        // Row 0 is the date header, so index 1 is the video; its format is filled in
        // asynchronously and must be present before the click.
        await(() -> LocalActivity.localVideos.get(1).format != null);
        clickRow(album.getWindow().getDecorView(), 1);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // The album starts the player with mode 1, the same extra the second test passes by hand.
        assertEquals(1, intent.getIntExtra("mode", -1));

        IjkPlaybackActivity player = Robolectric.buildActivity(IjkPlaybackActivity.class, intent).setup().get();
        // Runs the work posted during setup so that playback has started before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The player view is the first child of video_layout.
        VideoPlayView videoView = (VideoPlayView) ((FrameLayout) player.findViewById(R.id.video_layout)).getChildAt(0);
        assertTrue(videoView.isPlaying());
        assertEquals("01:00", text(player, R.id.txt_total));
        assertEquals("2024/01/03  01:01:01", text(player, R.id.txtEventTime));
        assertEquals("0.00 MB", text(player, R.id.txtSize));

        // The extra 100 ms past three seconds lets the current-time label reach 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("00:03", text(player, R.id.txt_current));

        player.findViewById(R.id.btn_playpause).performClick();
        assertFalse(videoView.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While paused, two more seconds of idle leave the position at 3 s.
        assertEquals(3, videoView.getCurrentPosition() / 1000);

        // A tap in the middle of the bar seeks there.
        SeekBar bar = player.findViewById(R.id.sbVideo);
        tap(bar, 0.5f);
        // With the 01:00 total, half the bar is 30 s; the delta of 1 allows for rounding of the
        // touch point.
        assertEquals(30, videoView.getCurrentPosition() / 1000, 1);
        player.findViewById(R.id.btn_playpause).performClick();
        assertTrue(videoView.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Resumed at 30 s, the bar's progress, in milliseconds, reads about 32 s after 2100 ms.
        assertEquals(32, bar.getProgress() / 1000, 1);

        player.findViewById(R.id.btn_crop_video).performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), edit.getStringExtra("path"));
        // Crop hands the file's path to VideoEditActivity and finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void leftWhilePreparingItPlaysOnlyBackInFront() throws Exception {
        File video = write(StoragePaths.localVideoDir, "2024_0104_010101_F.MP4", new byte[2048]);
        // Built directly with the extras the album passes, mode 1 and the path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IjkPlaybackActivity.class)
                .putExtra("mode", 1).putExtra("path", video.getAbsolutePath());
        // pause() follows resume() at once, so the activity leaves the front before the video has
        // been prepared.
        ActivityController<IjkPlaybackActivity> player = Robolectric.buildActivity(IjkPlaybackActivity.class, intent)
                .create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoPlayView videoView = (VideoPlayView) ((FrameLayout) player.get().findViewById(R.id.video_layout)).getChildAt(0);
        // A second of idle while paused does not start playback.
        assertFalse(videoView.isPlaying());
        player.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Back in front, playback starts, and 2100 ms of idle bring the position to 00:02.
        assertTrue(videoView.isPlaying());
        assertEquals("00:02", text(player.get(), R.id.txt_current));
        // Tears the activity down and idles so its posted work runs before the next test.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
