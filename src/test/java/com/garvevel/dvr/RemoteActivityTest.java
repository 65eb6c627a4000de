/*
 * Opens RemoteActivity on the camera's card and checks the video list (index 0) and the photo list
 * (index 1). It covers date headers, loading more pages, the time search, edit mode with
 * select-all, delete and download, and how refused and failed commands are handled. Tests add
 * files to the card with write before they open the page or scroll, and they read the camera's
 * command log to see what was sent. The count helper turns that log into retry counts.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.MediaListTestSupport.click;
import static com.garvevel.dvr.MediaListTestSupport.clickRow;
import static com.garvevel.dvr.MediaListTestSupport.list;
import static com.garvevel.dvr.MediaListTestSupport.openRemote;
import static com.garvevel.dvr.MediaListTestSupport.rows;
import static com.garvevel.dvr.MediaListTestSupport.scrollToEnd;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.MediaFile;
import com.garvevel.util.MediaDownloadThread;
import com.garvevel.utils.PhotoAdapter;
import com.garvevel.wheelview.WheelView;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The camera's recordings listed by date, paged, searched, selected, deleted and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest extends CameraScreenTest {

    /**
     * Counts the logged commands that start with the given prefix. "3001 par=1" counts only that
     * parameter form.
     */
    private long count(String command) {
        return camera.commands().stream().filter(c -> c.startsWith(command)).count();
    }

    @Test
    public void listsVideosAndPhotosUnderDatesLoadsMoreAndSearchesByTime() throws Exception {
        // Twenty minutes ago falls inside the 60-minute search window used later in this test.
        Date recent = new Date(System.currentTimeMillis() - 20 * 60 * 1000);
        // Builds a name like "2024_0502_101010_009HI.MOV" from that moment, in the same pattern as
        // the clips already on the card.
        String clip = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(recent) + "_009HI.MOV";
        write(card.getRoot().getPath(), "VIDEO/" + clip, new byte[1024]);
        SimpleDateFormat day = new SimpleDateFormat("yy/MM/dd", Locale.US);
        // The header reads "Today" when the clip's day is today. Just after midnight the clip can
        // fall on yesterday, and then the header is the yy/MM/dd date, such as "24/05/02".
        String recentHeader = day.format(recent).equals(day.format(new Date())) ? "Today" : day.format(recent);

        RemoteActivity remote = openRemote();
        // Rows come newest first, each date header followed by its clips.
        assertEquals(Arrays.asList(recentHeader, clip, "24/05/02", "2024_0502_101010_001HI.MOV",
                "24/05/01", "2024_0501_090000_002HI.MOV"), rows(list(remote, 0)));
        click(remote, R.id.photo_btn);
        // Photo rows show the capture time, not the file name.
        assertEquals(Arrays.asList("24/05/02", "10:15:00"), rows(list(remote, 1)));

        // A clip the camera recorded since: scrolling to the end of the videos asks for the next page.
        write(card.getRoot().getPath(), "VIDEO/2024_0430_080000_004HI.MOV", new byte[1024]);
        click(remote, R.id.video_btn);
        scrollToEnd(list(remote, 0));
        // The new clip adds a header and a row, so six rows become eight.
        await(() -> rows(list(remote, 0)).size() == 8);
        assertEquals(Arrays.asList("24/04/30", "2024_0430_080000_004HI.MOV"), rows(list(remote, 0)).subList(6, 8));
        // The page request goes out as 8021 with four dash-separated fields.
        assertTrue(camera.commands().stream().anyMatch(c -> c.matches("8021 str=0-\\d+-10-1")));

        // Search by time: the last 60 minutes keep only the recent clip, and no photo.
        click(remote, R.id.search_btn);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.search_layout).getVisibility());
        ((WheelView) remote.findViewById(R.id.wheelView)).setValue(3);
        click(remote, R.id.ok_btn);
        await(() -> rows(list(remote, 0)).size() == 2);
        assertEquals(Arrays.asList(recentHeader, clip), rows(list(remote, 0)));
        assertEquals(0, list(remote, 1).getAdapter().getItemCount());
        // The first 8013 carries "start-end" in seconds. For example, 1714600000-1714603600 differ
        // by 3600, which is 60 minutes.
        String[] range = camera.commands().stream().filter(c -> c.startsWith("8013")).findFirst().get()
                .substring("8013 str=".length()).split("-");
        assertEquals(3600, Long.parseLong(range[1]) - Long.parseLong(range[0]));
        assertEquals(View.GONE, remote.findViewById(R.id.search_layout).getVisibility());
    }

    @Test
    public void editModeSelectsDeletesAndDownloadsWithProgress() throws Exception {
        RemoteActivity remote = openRemote();
        click(remote, R.id.edit_btn);
        assertEquals("Cancel", text(remote, R.id.edit_btn));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.back_btn).getVisibility());
        assertEquals("Select all", text(remote, R.id.select_btn));
        click(remote, R.id.select_btn);
        assertEquals("Deselect all", text(remote, R.id.select_btn));
        click(remote, R.id.select_btn);
        assertEquals("Select all", text(remote, R.id.select_btn));

        // Delete the older clip: 4003 reaches the camera, the clip and its date leave the list.
        clickRow(list(remote, 0), 3);
        click(remote, R.id.trash_btn);
        pressOk();
        // The delete command names the card path with backslashes under A:.
        assertTrue(camera.waitFor("4003 str=A:\\VIDEO\\2024_0501_090000_002HI.MOV", 5000));
        assertFalse(new File(card.getRoot(), "VIDEO/2024_0501_090000_002HI.MOV").exists());
        // The 24/05/01 header goes away as well, because no clip is left under it.
        assertEquals(Arrays.asList("24/05/02", "2024_0502_101010_001HI.MOV"), rows(list(remote, 0)));
        // After a delete the page leaves edit mode.
        assertEquals("Edit", text(remote, R.id.edit_btn));

        // Download the other one: a progress dialog, then the clip is in the album's video folder.
        click(remote, R.id.edit_btn);
        // Row 1 is now the only clip, so selecting it selects everything and the button flips to
        // "Deselect all".
        clickRow(list(remote, 0), 1);
        assertEquals("Deselect all", text(remote, R.id.select_btn));
        click(remote, R.id.download_btn);
        pressOk();
        File local = new File(StoragePaths.localVideoDir, "2024_0502_101010_001HI.MOV");
        await(() -> "Download complete".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // 256 × 1024 = 262144 bytes, which the progress text shows as 0.25M.
        assertEquals(256 * 1024, local.length());
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof dialog.ProgressBarDialog).findFirst().get();
        // The progress text reads like "0.13M/0.25M (52%)", and the dialog is closed once the
        // download completes.
        assertTrue(((TextView) progress.findViewById(R.id.txt_progress)).getText().toString().matches("0\\.\\d+M/0\\.25M \\(\\d+%\\)"));
        assertFalse(progress.isShowing());
        assertEquals("Edit", text(remote, R.id.edit_btn));
    }

    @Test
    public void refusalsAndFailures() throws Exception {
        // The camera refuses a photo page (-256): paging stops for that reply, not for good.
        RemoteActivity remote = openRemote();
        click(remote, R.id.photo_btn);
        // A -256 reply to 8021 stops paging only for that reply. The photo added next is loaded
        // once the status is cleared.
        camera.setStatus(8021, "-256");
        scrollToEnd(list(remote, 1));
        await(() -> count("8021") == 1);
        camera.setStatus(8021, null);
        write(card.getRoot().getPath(), "PHOTO/2024_0429_070000_005.JPG", new byte[1024]);
        // Scrolls again on every poll, because one scroll after a refusal need not trigger the new
        // request.
        await(() -> {
            scrollToEnd(list(remote, 1));
            return rows(list(remote, 1)).size() == 4;
        });
        assertEquals(Arrays.asList("24/05/02", "10:15:00", "24/04/29", "07:00:00"), rows(list(remote, 1)));

        // Leaving: -22 is answered with 3035 and a retry, twice, then the switch is reported failed.
        camera.setStatus(3001, "-22");
        click(remote, R.id.back_btn);
        await(() -> count("3001 par=1") == 3 && ShadowDialog.getLatestDialog() instanceof dialog.ButtonDialog);
        assertEquals(2, count("3035"));
        assertEquals("The camera could not switch mode.", dialogText());
        camera.setStatus(3001, null);
        click(remote, R.id.back_btn);
        await(remote::isFinishing);

        // No camera: the listing fails, and the loading dialog goes away.
        camera.stop();
        // No camera is running here, so the listing started by the "isConnected" extra fails, and
        // the test waits for the loading dialog to close.
        Robolectric.buildActivity(RemoteActivity.class, new Intent().putExtra("isConnected", true)).setup();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSwitchRefusedWithAnotherStatusIsTriedThriceThenReported() throws Exception {
        RemoteActivity remote = openRemote();
        camera.setStatus(3001, "-1");
        click(remote, R.id.back_btn);
        await(() -> ShadowDialog.getLatestDialog() instanceof dialog.ButtonDialog);
        // Extra time lets any fourth attempt show up, so the count of exactly 3 means something.
        idle(300);
        assertEquals(3, count("3001 par=1"));
        assertEquals("The camera could not switch mode.", dialogText());
        assertFalse(progressShows());
    }

    @Test
    public void aDownloadReplacesAnEarlierCopyAndARecycledPhotoRowShowsNoOldTime() throws Exception {
        String name = "2024_0502_101500_003.JPG";
        // A 100-byte local copy that the download must overwrite with the full file from the card.
        File stale = write(StoragePaths.localPhotoDir, name, new byte[100]);
        MediaFile photo = new MediaFile();
        photo.name = photo.fileName = name;
        photo.path = "http://192.168.1.254/PHOTO/" + name;
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs the download thread directly on one photo; join waits until the file is written.
        MediaDownloadThread download = new MediaDownloadThread(handler, new ArrayList<>(Arrays.asList(photo)));
        download.start();
        download.join();
        assertEquals(new File(card.getRoot(), "PHOTO/" + name).length(), stale.length());

        RemoteActivity remote = openRemote();
        MediaFile timed = new MediaFile();
        // Both items use view type 1. Binding the timed item and then the untimed one into the
        // same holder checks that the reused row hides name_txt instead of keeping "10:15:00".
        timed.flag = photo.flag = 1;
        timed.time = "10:15:00";
        PhotoAdapter adapter = new PhotoAdapter(remote.getFragmentManager().findFragmentById(R.id.container),
                new ArrayList<>(Arrays.asList(timed, photo)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(remote), 1);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.name_txt).getVisibility());
    }
}
