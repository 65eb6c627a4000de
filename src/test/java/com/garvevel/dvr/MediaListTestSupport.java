package com.garvevel.dvr;

import static com.garvevel.dvr.CameraScreenTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.summitech.avdeo.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the two lists of recordings share, the phone's album (LocalActivity) and the camera's
 * (RemoteActivity): files in their folders, the screens as the app opens them, their rows.
 */
final class MediaListTestSupport {
    /**
     * Static helpers only.
     */
    private MediaListTestSupport() {
    }

    /** Writes bytes to dir/path (path may name a subfolder, made if missing). */
    static File write(String dir, String path, byte[] bytes) throws IOException {
        File file = new File(dir, path);
        // The result of mkdirs is ignored. A folder that cannot be made fails at the write below.
        file.getParentFile().mkdirs();
        // Creates the file or overwrites an existing one.
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** The album as MainActivity opens it, once both lists are loaded (the tests put files in both). */
    static LocalActivity openAlbum() throws Exception {
        Intent intent = new Intent().putExtra("isConnected", false).putExtra("from", 4);
        LocalActivity album = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
        // A test that leaves either folder empty never meets this condition.
        await(() -> !LocalActivity.localPhotos.isEmpty() && !LocalActivity.localVideos.isEmpty());
        return album;
    }

    /** The camera's list screen as the live view opens it, once the camera's listing is shown. */
    static RemoteActivity openRemote() throws Exception {
        Intent intent = new Intent().putExtra("isConnected", true);
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        // Waits on the video tab only.
        await(() -> rows(list(remote, 0)).size() > 0);
        return remote;
    }

    /** The list of the camera's video (0) or photo (1) tab. */
    static RecyclerView list(RemoteActivity remote, int tab) {
        ViewGroup container = remote.findViewById(R.id.container);
        // The tab number is the container's child index.
        return laidOut(container.getChildAt(tab).findViewById(R.id.recyclerView));
    }

    /** The list laid out on a tall screen, so that every row has its view. */
    private static RecyclerView laidOut(RecyclerView list) {
        // 720 × 6000 exactly, so every row of these lists gets a bound view.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** Each row's text: the date of a header, the name of a video, the time of a photo. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Null when the row has no view, and itemView then throws.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView t = row.findViewById(R.id.txt_flag);
            // Tries header, then video, then photo text ids.
            t = t != null ? t : row.findViewById(R.id.txt_name);
            out.add(String.valueOf((t != null ? t : (TextView) row.findViewById(R.id.name_txt)).getText()));
        }
        return out;
    }

    /** Clicks the row at position in the list (R.id.recyclerView) that view is or holds. */
    static void clickRow(View view, int position) {
        RecyclerView list = laidOut(view.findViewById(R.id.recyclerView));
        // Runs what the click posted before the caller checks anything.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user flings the list and it comes to rest at its end. */
    static void scrollToEnd(RecyclerView list) {
        // smoothScrollBy puts the list in the settling state and stopScroll returns it to idle.
        // Scroll listeners see that change.
        list.smoothScrollBy(0, 10);
        list.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(RemoteActivity remote, int id) {
        remote.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's gallery (MediaStore), where sharing copies a file; Robolectric's own one refuses
     * the "image/*" and "video/*" types the app gives.
     */
    static void fakeGallery() {
        // "media" is MediaStore's authority.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends id 1 to whatever was inserted, for example .../images/media becoming
            // .../images/media/1.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same cache file "gallery", created if missing.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "gallery"),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }
}
