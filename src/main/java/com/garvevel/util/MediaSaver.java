/*
 * Makes a local image or video file visible in the device's media collections and reports the
 * outcome through SaveListener. From Android Q, saveToMediaStore copies the file into a new
 * MediaStore entry under DCIM plus the app directory string, unless an entry with the same display
 * name already sits in that folder. Below Q it hands the path to scanFiles, which connects a
 * MediaScannerConnection; onMediaScannerConnected then scans each stored path and onScanCompleted
 * counts the callbacks. filePaths, mimeTypes and scanCount are shared between these calls, so one
 * scan batch has to finish before scanFiles is called again.
 */
package com.garvevel.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaSaver implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Created once in the constructor with this object as client, so the scanner's callbacks land
     * in onMediaScannerConnected and onScanCompleted.
     */
    private MediaScannerConnection scannerConnection = null;
    private ScanListener completionListener;
    /**
     * Number of scan callbacks received for the current batch; reset to 0 once it reaches
     * filePaths.length.
     */
    private int scanCount = 0;
    private String[] filePaths;
    private String[] mimeTypes;
    private SaveListener listener;

    public MediaSaver(Context context) {
        scannerConnection = new MediaScannerConnection(context, this);
    }

    public void saveToMediaStore(Context context,String filePath, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            // The display name is the part after the last slash, so "/sdcard/a/b.jpg" gives
            // "b.jpg"; a path with no slash is used whole.
            String name ="";
            if(filePath.contains("/")){
                name = filePath.substring(filePath.lastIndexOf("/")+1);
            }else{
                name = filePath;
            }
            String relative_path = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
            // Any MIME type containing "image", such as "image/jpeg", goes to the Images
            // collection; everything else is treated as video.
            if (mimeType.contains("image")) {
                if (relative_path == null) {
                    relative_path = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                }
                // Looks up existing images with the same display name; only rows whose
                // RELATIVE_PATH matches this folder count as duplicates.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name=? ", new String[]{name}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Rows without a RELATIVE_PATH column are skipped rather than compared.
                        if (cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) == -1) {
                            continue;
                        }
                        //如果相同目录下已存在同名文件，不再添加
                        if ((relative_path + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))) || relative_path.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                            // The folder matches with or without a trailing slash; on a match,
                            // success is reported even though nothing is copied.
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            return;
                        }
                    }
                }

            } else {
                if (relative_path == null) {
                    relative_path = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                }
                // Same duplicate search as the image branch, run against the Video collection.
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_display_name=? ", new String[]{name}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) == -1) {
                            continue;
                        }
                        //如果相同目录下已存在同名文件，不再添加
                        if ((relative_path + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))) || relative_path.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            return;
                        }
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            if (mimeType.contains("image")) {
                // The stored MIME type is the collection's wildcard, not the caller's exact type.
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/*");
            } else {
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/*");
            }
            // Places the entry in DCIM/<app dir string>, the same folder used by the duplicate
            // check above.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative_path);

            Uri uri = null;
            if (mimeType.contains("image")) {
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }

            // A null URI means the provider refused the insert, so nothing is copied and failure
            // is reported.
            if (uri == null) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(uri);
                inputStream = new FileInputStream(new File(filePath));

                if (outputStream != null) {
                    // Streams the whole local file into the new MediaStore entry; an IOException
                    // from opening or copying is reported as failure.
                    FileUtils.copy(inputStream, outputStream);
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure();
                }
            } finally {
                // Both streams are closed whether the copy succeeded or not, and either may still
                // be null at this point.
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(inputStream);
            }
        } else {
            // Before Q the file stays where it is and only the media scanner is asked to index it;
            // success is reported later from onScanCompleted.
            scanFiles(new String[]{filePath}, new String[]{mimeType});
        }
    }


    public void scanFiles(String[] filePaths, String[] mimeTypes) {
        // Stored for onMediaScannerConnected, which runs after connect() succeeds; both arrays
        // must be the same length because they are indexed together.
        this.filePaths = filePaths;
        this.mimeTypes = mimeTypes;
        scannerConnection.connect();
        AppLog.debug("filePaths: " + filePaths);
    }

    @Override
    public void onMediaScannerConnected() {

        AppLog.debug("onMediaScannerConnected: " + filePaths.length);
        // Each path is scanned with the MIME type at the same index.
        for (int i = 0; i < filePaths.length; ++i) {
            scannerConnection.scanFile(filePaths[i], mimeTypes[i]);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        ++scanCount;
        AppLog.debug("onScanCompleted: " + scanCount + " path " + filePaths.length);
        // Fires once all paths have reported. With three paths, the third callback disconnects,
        // clears the batch and notifies both listeners.
        if (scanCount == filePaths.length) {
            scannerConnection.disconnect();
            scanCount = 0;
            filePaths = null;
            mimeTypes = null;
            if (completionListener != null) {
                completionListener.onComplete();
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }


    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public interface ScanListener {
        /**
         * 文件扫描完成
         */
        void onComplete();
    }

    public interface SaveListener {
        void onSuccess();

        void onFailure();
    }
}
