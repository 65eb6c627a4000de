package image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.CacheStrategy;
import request.RequestOptions;

/**
 * Loads thumbnails of local files into ImageViews:
 * {@code ImageLoader.with(activity).load(uri).apply(options).into(imageView)}.
 * The placeholder is shown first; the file is decoded off the main thread, downsampled to the
 * view's size (a photo), or a frame is taken from it (a video); the result is set on the main
 * thread, and only if the view still waits for this file (list rows are recycled).
 */
public class ImageLoader {
    /** Longest side of a thumbnail when the view has no size yet. */
    private static final int DEFAULT_SIZE = 320;
    /**
     * Two workers, so at most two decodes run at once; further requests wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Shared by every loader and limited to an eighth of the heap, counted in bitmap bytes.
     * Example: a 256 MB heap gives 32 MB, about 109 thumbnails of 320x240 ARGB at 307,200 bytes
     * each.
     */
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Activity activity;
    private Uri uri;
    private RequestOptions options = new RequestOptions();

    private ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    public ImageLoader load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ImageLoader apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        final String path = uri == null ? null : uri.getPath();
        final int placeholder = options.getPlaceholder();
        final boolean cached = options.getCacheStrategy() == CacheStrategy.ALL;
        // A view not yet laid out reports 0x0 and gets 320; the size is part of the key.
        final int size = Math.max(Math.max(view.getWidth(), view.getHeight()), DEFAULT_SIZE);
        final File file = path == null ? null : new File(path);
        // lastModified gives a changed file a new key and a new disk name; a missing file gives 0.
        final String key = path + ":" + (file == null ? 0 : file.lastModified()) + ":" + size;
        // The view remembers which request it waits for; a recycled row asks for another file.
        view.setTag(key);
        // Uncached requests neither read nor fill the memory cache.
        Bitmap hit = cached ? MEMORY.get(key) : null;
        if (hit != null) {
            view.setImageBitmap(hit);
            return;
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // With no uri or no path, the placeholder stays.
        if (file == null) {
            return;
        }
        final File cacheDir = cached ? new File(view.getContext().getCacheDir(), "thumbnails") : null;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(file, size, cacheDir, key);
                if (bitmap == null) {
                    return;
                }
                if (cached) {
                    // LruCache is thread-safe, so the worker thread can put into it.
                    MEMORY.put(key, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the screen has finished is dropped.
                        boolean gone = activity != null && (activity.isFinishing() || activity.isDestroyed());
                        if (!gone && key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Runs on a worker thread. The disk copy is used when cacheDir is given. */
    private static Bitmap decode(File file, int size, File cacheDir, String key) {
        // The name comes from the key's digest, so path characters never reach the file name.
        File cacheFile = cacheDir == null ? null : new File(cacheDir, digest(key) + ".jpg");
        if (cacheFile != null && cacheFile.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // An unreadable disk copy falls through to a fresh decode, which overwrites it.
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = decodePhoto(file, size);
        if (bitmap == null) {
            // A file that does not decode as a photo is tried as a video.
            bitmap = videoFrame(file, size);
        }
        if (bitmap != null && cacheFile != null) {
            cacheDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } catch (IOException e) {
                // A partly written copy is removed so it is not read later.
                cacheFile.delete();
            }
        }
        return bitmap;
    }

    /** A photo decoded at the smallest power-of-two reduction that still covers size; null if not a photo. */
    private static Bitmap decodePhoto(File file, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // The bounds pass reads only the header; no size means the file is not an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** The frame at one second (or the first one) of a video, scaled down to size; null if none. */
    private static Bitmap videoFrame(File file, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // The time is in microseconds: 1,000,000 is one second, taken from the nearest sync
            // frame.
            Bitmap frame = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                // For a video shorter than a second, any frame will do.
                frame = retriever.getFrameAtTime();
            }
            if (frame == null) {
                return null;
            }
            int longest = Math.max(frame.getWidth(), frame.getHeight());
            if (longest <= size) {
                return frame;
            }
            // Multiplying before dividing keeps precision. Example: 1920x1080 with size 320 gives
            // 320x180.
            Bitmap scaled = Bitmap.createScaledBitmap(frame, frame.getWidth() * size / longest,
                    frame.getHeight() * size / longest, true);
            // The full frame is recycled only when a new bitmap was made.
            if (scaled != frame) {
                frame.recycle();
            }
            return scaled;
        } catch (RuntimeException e) {
            // A file the retriever cannot read is not a video: the result is null and the
            // placeholder stays.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing more to free
            }
        }
    }

    private static int sampleSize(int width, int height, int size) {
        int sample = 1;
        // The shortest side stays at least size. Example: 4000x3000 with size 320 gives 8
        // (500x375), since 3000/16 = 187 falls below 320.
        while (Math.min(width, height) / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    private static String digest(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // %032x keeps leading zeros: a 16-byte digest always gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
