package com.garvevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its size as text and clearing it. The cache is the internal and the external
 * cache folders (the request cache lives there); the media folders are not part of it.
 */
public class CacheUtil {

    public interface CacheClearListener {
        /** Called on the main thread; 100 when the cache is clear. */
        void onProgress(int progress);
    }

    /** The size as text, e.g. "0.00KB", "1.50MB", "2.00GB". */
    public static String getCacheSize(Context context) throws Exception {
        // A null external cache folder (no external storage) counts as 0 bytes in sizeOf.
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = size / 1024;
        // Below 1024 KB the size is shown in KB. For example, 1572864 bytes is 1536 KB, shown as
        // "1.50MB".
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    /** Deletes the cache on a worker thread and reports 50 after the first folder, then 100. */
    public static void clearCache(final Context context, final CacheClearListener listener) {
        // Bound to the main looper, so onProgress runs on the main thread whichever thread calls
        // clearCache.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteContents(context.getCacheDir());
                // 50 is posted only after the internal folder is empty, and 100 only after both
                // folders are.
                post(main, listener, 50);
                deleteContents(context.getExternalCacheDir());
                post(main, listener, 100);
            }
        }).start();
    }

    private static void post(Handler main, final CacheClearListener listener, final int progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The listener is called without a null check, so it must not be null.
                listener.onProgress(progress);
            }
        });
    }

    /**
     * Sums file lengths recursively. A missing folder, or one whose listing fails, counts as 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes what the folder holds but keeps the folder itself. Children go first, because a
     * folder is deleted only when empty. Failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
