/*
 * Follows a photo from the album's photo tab into ImageDetailActivity, shares it and deletes it,
 * then hands the viewer's result back to the album and checks the list. A second test opens
 * LocalDisplayActivity directly with the extras it reads. Both tests write real JPEG bytes made by
 * jpeg, so decoding yields the 64×48 size checked on screen. The viewer is built from the intent
 * the album started for result, and that same intent returns to the album with the viewer's
 * result.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.CameraScreenTest.await;
import static com.garvevel.dvr.CameraScreenTest.pressOk;
import static com.garvevel.dvr.CameraScreenTest.text;
import static com.garvevel.dvr.MediaListTestSupport.clickRow;
import static com.garvevel.dvr.MediaListTestSupport.openAlbum;
import static com.garvevel.dvr.MediaListTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.garvevel.cckit.StoragePaths;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/** A photo of the album opens in the viewer, which shares it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    /**
     * Compresses a blank ARGB bitmap of the given size to JPEG at quality 90, giving bytes that
     * decode back to width × height.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void opensAPhotoOfTheAlbumSharesAndDeletesIt() throws Exception {
        // One video byte is enough, because openAlbum waits only for both lists to be non-empty.
        write(StoragePaths.localVideoDir, "2024_0103_010101_F.MP4", new byte[] {1});
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", jpeg(64, 48));
        // The 14-digit name form; the viewer shows its date and time as 2024/01/05 12:00:00.
        File photo = write(StoragePaths.localPhotoDir, "20240105120000_A.JPG", jpeg(64, 48));
        LocalActivity album = openAlbum();
        // Switches to the photo tab, whose fragment is then found among the activity's fragments.
        album.findViewById(R.id.photo_btn).performClick();
        Fragment photos = null;
        // Keeps the last LocalPhotoFragment seen; photos stays null if there is none.
        for (Fragment fragment : album.getFragmentManager().getFragments()) {
            photos = fragment instanceof LocalPhotoFragment ? fragment : photos;
        }
        // The grid's thumbnail: the placeholder, then the decoded photo.
        clickRow(photos.getView(), 3);
        // Rows are header 2024/01/02, its photo, header 2024/01/05 and its photo, so position 3 is
        // the newer photo; this call takes the first img view in the grid.
        ImageView thumb = photos.getView().findViewById(R.id.recyclerView).findViewById(R.id.img);
        await(() -> thumb.getDrawable() instanceof BitmapDrawable);

        // The viewer was started for result, so its result can be delivered back at the end with
        // this same intent.
        ShadowActivity.IntentForResult opened = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ImageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, opened.intent).setup().get();
        assertEquals("2024/01/05 12:00:00", text(viewer, R.id.tv_name));
        assertEquals("64x48", text(viewer, R.id.tv_resolution));

        // A phone on another network than the camera's.
        shadowOf((WifiManager) viewer.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(new DhcpInfo());
        // Registers the stub provider under the media authority so that the copy made while
        // sharing succeeds.
        MediaListTestSupport.fakeGallery();
        viewer.findViewById(R.id.tv_share).performClick();
        // Sharing one photo still uses SEND_MULTIPLE inside a chooser, carrying a single stream.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());

        viewer.findViewById(R.id.tv_delete).performClick();
        // pressOk confirms the delete dialog.
        pressOk();
        assertFalse(photo.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        // The result names the deleted file's path under deleteItem.
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("deleteItem"));

        // Back in the album the photo and its emptied date header are gone.
        shadowOf(album).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // The list goes from four rows to two: the photo and its date header, which held only it,
        // are removed, leaving the older photo at index 1.
        assertEquals(2, LocalActivity.localPhotos.size());
        assertEquals("2024_0102_030405_F.JPG", LocalActivity.localPhotos.get(1).name);
    }

    /** The twin viewer, started with the extras it reads, shows one downloaded photo. */
    @Test
    public void localDisplayShowsOneDownloadedPhoto() throws Exception {
        write(StoragePaths.localPhotoDir, "2024_0102_030405_F.JPG", jpeg(64, 48));
        // These are the extras LocalDisplayActivity reads; the 64-pixel width checked below shows
        // that the image is the file written above.
        Intent intent = new Intent().putExtra("name", "2024_0102_030405_F.JPG").putExtra("fPath", "A:\\PHOTO")
                .putExtra("date", "2024/01/02").putExtra("time", "03:04:05").putExtra("pos", 1);
        LocalDisplayActivity display = Robolectric.buildActivity(LocalDisplayActivity.class, intent).setup().get();
        ImageView image = display.findViewById(R.id.imgView);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        display.findViewById(R.id.back_btn).performClick();
        // The back button finishes the activity.
        assertTrue(display.isFinishing());
    }
}
