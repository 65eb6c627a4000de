/*
 * Fills the album's folders with MediaListTestSupport.write and opens LocalActivity, then checks
 * the static lists localVideos and localPhotos, the grid and the files on disk after each action.
 * The lists are built asynchronously, so each test first waits for them through openAlbum or
 * await. rows flattens a list into header and file strings to compare in order. duration lays out
 * the grid and reads one row's duration block.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.CameraScreenTest.await;
import static com.garvevel.dvr.CameraScreenTest.press;
import static com.garvevel.dvr.CameraScreenTest.pressOk;
import static com.garvevel.dvr.MediaListTestSupport.clickRow;
import static com.garvevel.dvr.MediaListTestSupport.openAlbum;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.MediaFile;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album lists the files of the folders CCKit.init set, grouped by date, and deletes a selection. */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    /**
     * A row with flag 5 is a date header and becomes "# " plus its date; any other row becomes its
     * name and time, and a missing date or time prints as null.
     */
    private static String[] rows(List<MediaFile> list) {
        List<String> rows = new ArrayList<>();
        for (MediaFile f : list) {
            rows.add(f.flag == 5 ? "# " + f.date : f.name + " " + f.time);
        }
        return rows.toArray(new String[0]);
    }

    @Test
    public void listsByDateFromTheNamesAndDeletesTheSelection() throws Exception {
        byte[] data = new byte[] {1, 2, 3};
        // The three name forms the camera uses, and one name without a date.
        write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", data);
        // Dates come from the names: 2024_0102_030405.TS gives 2024/01/02 03:04:05, and
        // 20240102040000_F.mp4 gives 2024/01/02 04:00:00.
        write(StoragePaths.localVideoDir, "2024_0102_030405.TS", data);
        write(StoragePaths.localVideoDir, "20240102040000_F.mp4", data);
        // x.mp4 has no date and notes.txt is not a video; the first is listed and the second is
        // not.
        write(StoragePaths.localVideoDir, "x.mp4", data);
        write(StoragePaths.localVideoDir, "notes.txt", data);
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", data);
        write(StoragePaths.localPhotoDir, "20240105120000_A.JPG", data);

        LocalActivity album = openAlbum();

        // Undated files come first under a null header, then the video days run newest first, with
        // the files within a day in ascending time.
        assertArrayEquals(new String[] {"# null", "x.mp4 null", "# 2024/01/03", "2024_0103_010101_F.MP4 01:01:01",
                "# 2024/01/02", "2024_0102_030405.TS 03:04:05", "20240102040000_F.mp4 04:00:00"},
                rows(LocalActivity.localVideos));
        // Photo days run oldest first, 2024/01/02 before 2024/01/05.
        assertArrayEquals(new String[] {"# 2024/01/02", "2024_0102_030405_F.JPG 03:04:05", "# 2024/01/05",
                "20240105120000_A.JPG 12:00:00"}, rows(LocalActivity.localPhotos));
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        // The grid shows the video tab: three headers and four videos make 7 rows.
        assertEquals(7, grid.getAdapter().getItemCount());

        // Edit, pick both videos of 2024/01/02, delete, confirm: their files and their header go.
        album.findViewById(R.id.edit_btn).performClick();
        // Positions 5 and 6 are the two videos under 2024/01/02.
        clickRow(album.getWindow().getDecorView(), 5);
        clickRow(album.getWindow().getDecorView(), 6);
        // Clicks in edit mode mark rows as selected in the list itself.
        assertTrue(LocalActivity.localVideos.get(6).selected);
        album.findViewById(R.id.trash_btn).performClick();
        pressOk();

        // Deleting both files of a day also drops that day's header, which leaves 4 rows.
        assertArrayEquals(new String[] {"# null", "x.mp4 null", "# 2024/01/03", "2024_0103_010101_F.MP4 01:01:01"},
                rows(LocalActivity.localVideos));
        assertFalse(new File(StoragePaths.localVideoDir, "2024_0102_030405.TS").exists());
        assertFalse(new File(StoragePaths.localVideoDir, "20240102040000_F.mp4").exists());
        assertTrue(new File(StoragePaths.localVideoDir, "x.mp4").exists());
        assertEquals(4, grid.getAdapter().getItemCount());
        // After the delete the edit button shows its edit label again, so edit mode has ended.
        assertEquals(album.getString(R.string.edit), ((TextView) album.findViewById(R.id.edit_btn)).getText().toString());
    }

    @Test
    public void cancelKeepsTheFilesAndTheTabsAnswerTheHomeScreen() throws Exception {
        write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", new byte[] {1});
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", new byte[] {1});
        LocalActivity album = openAlbum();
        album.findViewById(R.id.edit_btn).performClick();
        // Row 1, the only video, is selected before cancelling.
        clickRow(album.getWindow().getDecorView(), 1);
        album.findViewById(R.id.trash_btn).performClick();
        // btn_left cancels the delete dialog, so the header and the video stay as two entries.
        press(R.id.btn_left);
        assertEquals(2, LocalActivity.localVideos.size());
        assertTrue(new File(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4").exists());

        album.findViewById(R.id.txt_me).performClick();
        // The txt_me tab finishes the album with result code 3 for the home screen.
        assertEquals(3, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
    }

    /** The duration block of the row at position, once the list is laid out; null when it is not shown. */
    private static String duration(RecyclerView list, int position) {
        // Runs posted work, then lays the list out at 720 by 6000 so that every row has a bound
        // view holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return row.findViewById(R.id.duration_layout).getVisibility() != View.VISIBLE ? null
                : ((TextView) row.findViewById(R.id.duration_txt)).getText().toString();
    }

    @Test
    public void aRowReboundToAnotherFileShowsThatFilesDuration() throws Exception {
        File a = write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", new byte[] {1});
        // A duration of 125000 ms is 125 s, which should show as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Uri.fromFile(a).toString()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", new byte[] {1});
        // Opened without the from extra that openAlbum adds.
        ActivityController<LocalActivity> album = Robolectric.buildActivity(LocalActivity.class,
                new Intent().putExtra("isConnected", false)).setup();
        await(() -> LocalActivity.localVideos.size() == 2 && "02:05".equals(LocalActivity.localVideos.get(1).duration));
        RecyclerView list = album.get().findViewById(R.id.recyclerView);
        assertEquals("02:05", duration(list, 1));

        // A newer recording whose details cannot be read, listed when the album is shown again after a cut.
        File b = write(StoragePaths.localVideoDir, "2024_0103_020202_F.MP4", new byte[] {2});
        // Reading the new file's metadata throws, so that file has no duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(Uri.fromFile(b).toString()),
                new IllegalArgumentException("damaged"));
        // commit() writes the hasCut flag before the pause and resume, which must list the new
        // file when the album is shown again.
        album.get().getSharedPreferences("videoEidt", 0).edit().putBoolean("hasCut", true).commit();
        album.pause().resume();
        // The newer file takes index 1 under the same 2024/01/03 header, which moves the first
        // file to index 2.
        await(() -> LocalActivity.localVideos.size() == 3 && "02:05".equals(LocalActivity.localVideos.get(2).duration));
        // Gives any work still running off the main thread time to finish before the rows are
        // read.
        Thread.sleep(200);
        // The row rebound to the unreadable file hides its duration rather than keeping 02:05 from
        // its earlier file.
        assertEquals(null, duration(list, 1));
        assertEquals("02:05", duration(list, 2));
    }
}
