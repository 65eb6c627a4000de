/*
 * Runs PlayerControllerView against the player layout, using an empty file as the video source.
 * The video plays on Robolectric's clock, and the controller shows the total time, the position
 * and the seek progress. While shown it refreshes them, and it hides itself after a delay. Turning
 * full screen off hides it and keeps later show() calls from showing it.
 */
package com.norrenia.videoijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrenia.videoijkplayer.media.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** PlayerControllerView shows the progress of the IjkVideoView of its layout and hides itself. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerViewTest {

    @Test
    public void followsTheVideoAndHidesAfterFiveSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_ijk_player);
        View root = activity.findViewById(R.id.show);
        File file = new File(activity.getCacheDir(), "clip.mp4");
        // An empty file, created only so that the path exists.
        new FileOutputStream(file).close();
        IjkVideoView video = root.findViewById(R.id.main_video);
        video.setVideoPath(file.getAbsolutePath());
        video.start();
        // Fifteen seconds of looper time, so the position label later reads 00:15 against a total
        // of 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertTrue(video.isPlaying());
        assertEquals(100, video.getBufferPercentage());

        PlayerControllerView controller = new PlayerControllerView(activity, root);
        View bar = root.findViewById(R.id.media_contoller);
        assertFalse(controller.isShowing());
        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isShowing());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("01:00", ((TextView) root.findViewById(R.id.all_time)).getText().toString());
        assertEquals("00:15", ((TextView) root.findViewById(R.id.time)).getText().toString());
        // 15 s of 60 s gives 25, which puts the bar on a 0 to 100 scale.
        assertEquals(25, ((SeekBar) root.findViewById(R.id.seekbar)).getProgress());

        // 3.1 s after show() the time reads 00:18; after 2 s more, 5.1 s in all, the bar is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("00:18", ((TextView) root.findViewById(R.id.time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(controller.isShowing());
        assertEquals(View.GONE, bar.getVisibility());

        // Without the controller (full screen off) show() does nothing; turning it off hides it.
        controller.show();
        // Turning full screen off hides a showing controller at once.
        controller.setFullScreen(false);
        assertFalse(controller.isShowing());
        assertEquals(View.GONE, bar.getVisibility());
        controller.show();
        assertFalse(controller.isShowing());
    }
}
