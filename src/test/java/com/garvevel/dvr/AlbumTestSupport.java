package com.garvevel.dvr;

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

import com.summitech.avdeo.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the album tests share: files in the album's folders, waiting for worker threads, the album screen. */
final class AlbumTestSupport {
    private AlbumTestSupport() {
    }

    static File write(String dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The album as MainActivity opens it, once both lists are loaded (the tests put files in both). */
    static LocalActivity openAlbum() throws InterruptedException {
        Intent intent = new Intent().putExtra("isConnected", false).putExtra("from", 4);
        LocalActivity album = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
        waitUntil(() -> !LocalActivity.localPhotos.isEmpty() && !LocalActivity.localVideos.isEmpty());
        return album;
    }

    /** Clicks the row at position in the grid of the visible tab. */
    static void clickRow(View root, int position) {
        RecyclerView grid = root.findViewById(R.id.recyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The phone's gallery (MediaStore), where sharing copies a file; Robolectric's own one refuses
     * the "image/*" and "video/*" types the app gives.
     */
    static void fakeGallery() {
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "gallery"),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /** Presses the OK (right) button of the dialog on screen. */
    static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
