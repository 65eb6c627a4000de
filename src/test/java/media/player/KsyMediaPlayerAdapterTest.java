/*
 * Robolectric tests of KsyMediaPlayerAdapter that drive it through its ijk-style calls and
 * listeners, with main-looper time advanced by hand. The first test registers a 20000 ms duration
 * for a temp file with ShadowMediaMetadataRetriever. It then traces prepare, play, seek, pause and
 * play to the end, checking positions and the exact event list. The second test shows that a path
 * with no file reaches the error listener and not the prepared one.
 */
package media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ijk player interface over the KSY player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KsyMediaPlayerAdapterTest {

    @Test
    public void playsSeeksAndCallsTheIjkListeners() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // The shadow retriever answers with this duration for the file's path, which is where the
        // 20000 in "prepared 20000" comes from.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        KsyMediaPlayerAdapter adapter = new KsyMediaPlayerAdapter(RuntimeEnvironment.getApplication(), true, 0);
        List<String> events = new ArrayList<>();
        adapter.setOnPreparedListener(mp -> events.add("prepared " + mp.getDuration()));
        adapter.setOnSeekCompleteListener(mp -> events.add("seek " + mp.getCurrentPosition()));
        adapter.setOnCompletionListener(mp -> events.add("completed"));

        adapter.setDataSource("file://" + video.getPath());
        assertEquals("file://" + video.getPath(), adapter.getDataSource());
        adapter.prepareAsync();
        // Callbacks show up only after the main looper has run, hence the idle(0) before each
        // check.
        idle(0);
        assertEquals("[prepared 20000]", events.toString());

        adapter.start();
        assertTrue(adapter.isPlaying());
        idle(3000);
        // Position follows the looper clock: 3000 ms idled while playing gives 3000.
        assertEquals(3000, adapter.getCurrentPosition());
        adapter.seekTo(15000);
        idle(0);
        assertEquals("[prepared 20000, seek 15000]", events.toString());
        adapter.pause();
        idle(1000);
        assertFalse(adapter.isPlaying());
        // While paused, the position stays at the 15000 it was seeked to, even after 1000 ms pass.
        assertEquals(15000, adapter.getCurrentPosition());
        adapter.start();
        idle(6000);
        assertFalse(adapter.isPlaying());
        assertEquals(20000, adapter.getCurrentPosition());
        // From 15000, another 6000 ms would reach 21000, but playback stops at the 20000 duration
        // and completion is reported once.
        assertEquals("[prepared 20000, seek 15000, completed]", events.toString());

        // reset and release clear the listeners set on the adapter
        adapter.reset();
        adapter.setDataSource(video.getPath());
        adapter.prepareAsync();
        adapter.seekTo(0);
        idle(0);
        adapter.release();
        // There are still three events, as before the reset, so the second prepare and seek called
        // none of the earlier listeners.
        assertEquals(3, events.size());
    }

    @Test
    public void aMissingFileReportsAnError() throws Exception {
        KsyMediaPlayerAdapter adapter = new KsyMediaPlayerAdapter(RuntimeEnvironment.getApplication(), false, 0);
        List<String> events = new ArrayList<>();
        adapter.setOnPreparedListener(mp -> events.add("prepared"));
        adapter.setOnErrorListener((mp, what, extra) -> events.add("error " + what));
        adapter.setDataSource("/no/such/clip.mp4");
        adapter.prepareAsync();
        idle(0);
        assertEquals("[error 1]", events.toString());
    }

    /**
     * Runs the main looper's due tasks while advancing its clock by ms; with 0, only tasks already
     * due run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
