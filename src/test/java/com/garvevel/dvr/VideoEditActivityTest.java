/*
 * Checks the trim flow across the local album, the video editor and the clip preview. The first
 * test writes a video and a photo into the app's folders, registers a video track for the
 * extractor, and opens the album so it lists them. It then cuts in the editor and follows the
 * started intent into the preview and its recut button. The videoEidt preferences carry hasCut and
 * the source path from the cut to the recut. The second test opens the preview with no stored
 * source and checks that recut reopens the clip itself.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.CameraScreenTest.await;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevel.cckit.StoragePaths;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** Trimming makes a clip in the album's video folder, opens its preview (which can recut), and the album lists it. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void trimsIntoTheVideoFolderAndOpensThePreview() throws Exception {
        // Nine bytes used both as the file content and as the track samples, so the cut clip can
        // be compared with them byte for byte.
        byte[] samples = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        File source = write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", samples);
        // What the phone's extractor finds in the file: one video track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        // With this photo beside the one video, localVideos reaches 2 before the cut and 3 after
        // it.
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", samples);
        ActivityController<LocalActivity> album = Robolectric.buildActivity(LocalActivity.class,
                new Intent().putExtra("isConnected", false)).setup();
        // The static list is filled after setup() returns, so the test polls it.
        await(() -> LocalActivity.localVideos.size() == 2);
        // Paused here so that the later resume is what picks up the new clip.
        album.pause();
        // As IjkPlaybackActivity's crop button opens the editor.
        Intent intent = new Intent().putExtra("path", source.getAbsolutePath()).putExtra("Event", false);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Runs the posted main-thread work so that the end-time label is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The end label reads 01:00, the same span the clip's file name later gives as 0-60.
        assertEquals("01:00", ((TextView) editor.findViewById(R.id.txt_end)).getText().toString());

        // Nothing is moved before the cut, so it covers the whole range.
        editor.findViewById(R.id.btn_cut).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        // The name is the source's base name plus _start-end before the extension, so
        // 2024_0103_010101_F becomes 2024_0103_010101_F_0-60.MP4.
        File clip = new File(StoragePaths.localVideoDir, "2024_0103_010101_F_0-60.MP4");
        assertEquals(LaterVideoEditActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), preview.getStringExtra("path"));
        // A whole-range cut holds all nine samples.
        assertArrayEquals(samples, Files.readAllBytes(clip.toPath()));
        // Mode 0 is MODE_PRIVATE; the cut stores hasCut and the source's path here for the
        // preview's recut.
        SharedPreferences prefs = editor.getSharedPreferences("videoEidt", 0);
        assertTrue(prefs.getBoolean("hasCut", false));
        assertEquals(source.getAbsolutePath(), prefs.getString("videoEditPath", null));

        // The album, when shown again, lists the clip beside its source.
        album.resume();
        await(() -> LocalActivity.localVideos.size() == 3);
        assertEquals(clip.getName(), LocalActivity.localVideos.get(1).name);

        LaterVideoEditActivity later = Robolectric.buildActivity(LaterVideoEditActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player view is the first child of layout_video, added when the preview starts.
        VideoPlayView videoView = (VideoPlayView) ((FrameLayout) later.findViewById(R.id.layout_video)).getChildAt(0);
        assertTrue(videoView.isPlaying());

        // Recut: the clip goes, and the editor opens on the source again.
        later.findViewById(R.id.btn_recut).performClick();
        assertFalse(clip.exists());
        // The default passed is true, so a removed key fails this check as surely as a true value
        // would.
        assertFalse(prefs.getBoolean("hasCut", true));
        // The editor is reopened on the stored source path, not on the clip.
        assertEquals(source.getAbsolutePath(), shadowOf(later).getNextStartedActivity().getStringExtra("path"));
        assertTrue(later.isFinishing());
    }

    @Test
    public void recutWithNoStoredSourceKeepsTheClipItReopens() throws Exception {
        // Only the clip exists and no videoEidt entries were written, so there is no source to go
        // back to.
        File clip = write(StoragePaths.localVideoDir, "2024_0103_010101_F_0-60.MP4", new byte[] {1});
        Intent intent = new Intent().putExtra("path", clip.getAbsolutePath()).putExtra("Event", false);
        LaterVideoEditActivity later = Robolectric.buildActivity(LaterVideoEditActivity.class, intent).setup().get();
        later.findViewById(R.id.btn_recut).performClick();
        // With no stored path, the preview reopens its own clip and leaves the file on disk.
        assertEquals(clip.getAbsolutePath(), shadowOf(later).getNextStartedActivity().getStringExtra("path"));
        assertTrue(clip.exists());
        assertTrue(later.isFinishing());
    }
}
