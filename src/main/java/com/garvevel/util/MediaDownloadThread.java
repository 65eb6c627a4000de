/*
 * Downloads a list of media files over HTTP into local photo or video folders on a background
 * thread, and reports progress and results to a Handler as numbered messages. run() walks the list
 * in order: it checks free space, picks the local path and remote URL, streams the file, and posts
 * progress messages as it goes. cancel() sets a volatile flag, and the loop checks it between
 * files and between reads. After each finished video, saveThumbnail writes a JPG next to it, or
 * requestVideoThumbnail first fetches one asynchronously. formatDecimal cuts megabyte figures to
 * two decimals for display.
 */
package com.garvevel.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.MediaFile;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaDownloadThread extends Thread {

    /**
     * Held weakly, so this thread does not keep the Handler alive.
     */
    private WeakReference<Handler> handlerRef;
    private ArrayList<MediaFile> mediaFiles;
    /**
     * Volatile so a cancel() call from another thread is seen by the read loop.
     */
    private volatile boolean cancelled;

    public MediaDownloadThread(Handler handler, ArrayList<MediaFile> files) {
        cancelled = false;
        handlerRef = new WeakReference<>(handler);
        mediaFiles = files;
    }

    @Override
    public void run() {
        super.run();
        Handler handler = handlerRef.get();
        Message msg;
        final Bundle bundle = new Bundle();
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream fos = null;
        String localPath = "";
        // count is the number of reads since the last progress message; currentLength is the bytes
        // written for the current file.
        int count = 0;
        int currentLength = 0;
        File f = null;
        // Set once any file finishes and never reset, so message 7 is sent if at least one file
        // completed.
        boolean isEnd = false;
        long freeSpace = 0;
        boolean spaceChecked = false;
        try {
            byte[] b = new byte[1024];
            for (int index = 0; index < mediaFiles.size() && !cancelled; index++) {
                MediaFile mf = mediaFiles.get(index);
                int mediaType = 0;

                // Free space is queried before every file until it reaches 3000 MB once, after
                // which later files skip the check.
                if (!spaceChecked) {
                    freeSpace = StorageUtil.getAvailableSpaceMb();
                    AppLog.debug("freeSpace:" + freeSpace);
                    spaceChecked = freeSpace >= 3000;
                }
                if (!spaceChecked) {
                    // Below that threshold a file is refused if it would leave less than 200 MB,
                    // with mf.size taken in the same megabyte units; e.g. 1000 free minus a size
                    // of 850 gives 150, so message 5 is sent and the batch stops.
                    if (freeSpace - mf.size < 200) {
                        handler.obtainMessage(5).sendToTarget();
                        cancelled = true;
                        break;
                    }
                }

                String currentPath = mf.path;
                // The match is case-sensitive: only paths containing "JPG" or "JPEG" are photos
                // (mediaType 1), and everything else is treated as video (mediaType 0).
                if (!mf.path.contains("JPG") && !mf.path.contains("JPEG")) {//video
                    localPath = StoragePaths.localVideoDir + File.separator + mf.fileName;

                    if (mf.path.contains("LO.MOV")) { //检查双码流视频
                        // The HI.MOV stream is what gets downloaded, but the local name still
                        // comes from mf.fileName.
                        currentPath = currentPath.replace("LO.MOV", "HI.MOV");
                    } else {
                        AppLog.warn("Attention 不是双码流视频");
                    }
                } else {//JPG
                    localPath = StoragePaths.localPhotoDir + File.separator + mf.name;
                    mediaType = 1;
                }

                // The empty file is created ahead of time; the FileOutputStream below truncates it
                // either way.
                f = new File(localPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                AppLog.debug("download localPath:" + localPath);
                URL url = new URL(currentPath);
                AppLog.debug("***Download path:" + mf.path + ", size:" + mf.size);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                fos = new FileOutputStream(f);
                connection.connect();

                float totalLen;
                String total;
                if (mediaType == 1) {
                    // For photos the total comes from the response's Content-Length converted to
                    // MB; for videos mf.size is used as the MB total.
                    totalLen = connection.getContentLength() * 1.0F / 1024 / 1024;
                    total = formatDecimal((double) totalLen);
                } else {
                    totalLen = mf.size;
                    total = formatDecimal((double) totalLen);
                }

                is = new BufferedInputStream(connection.getInputStream(), 8192);
                while (!cancelled) {
                    int len = is.read(b);
                    if (len == -1) break;
                    fos.write(b, 0, len);
                    currentLength = currentLength + len;
                    count++;
                    // Photos report after every read, and videos after every fifth 1024-byte read
                    // (about 5 KB). For example, 1.5 MB written of 3 MB gives percent 50.
                    if (mediaType == 1 || count >= 5) {
                        double currentMb = currentLength * 1.0F / 1024 / 1024;
                        double percent = currentMb * 100 / totalLen;
                        bundle.putString("hasCompleted", formatDecimal(currentMb));
                        bundle.putString("total", total);
                        bundle.putInt("percent", (int) percent);
                        bundle.putInt("index", index + 1);
                        bundle.putInt("all", mediaFiles.size());
                        // Message 0 carries the progress Bundle: MB done, MB total, percent, and
                        // the 1-based file index out of the list size.
                        msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.setData(bundle);
                        msg.sendToTarget();
                        count = 0;
                    }
                }
                fos.flush();
                fos.close();
                // Nulled so the finally block does not close this stream a second time.
                fos = null;
                is.close();
                connection.disconnect();

                // Message 6 sends mediaType as arg1 and mf.position as arg2. A cancelled file is
                // deleted instead, so no partial file is left behind.
                if (!cancelled) {
                    isEnd = true;
                    handler.obtainMessage(6, mediaType, mf.position).sendToTarget();
                    if (mediaType == 0) {
                        if (mf.thumbnail == null) {
                            AppLog.debug("***Download video bitmap == null");
                            //Video缩略图如没有获取到则通过接口下载获取
                            requestVideoThumbnail(mf);
                        } else {
                            saveThumbnail(mf.thumbnail, mf);
                        }
                    }
                } else {
                    f.delete();
                }
                // Reset so the next file's progress starts from zero.
                currentLength = 0;
                count = 0;
            }
        } catch (IOException e) {
            // Marking the batch cancelled stops the finally block from also sending a completion
            // message. The partial file is removed, and message 4 carries the exception text.
            cancelled = true;
            e.printStackTrace();
            if (f != null && f.exists()) f.delete();
            AppLog.debug("-->download error:" + e.getMessage());
            bundle.putString("msg", e.getMessage());
            msg = handler.obtainMessage();
            msg.what = 4;
            msg.setData(bundle);
            msg.sendToTarget();
        } finally {
            if (!cancelled) {
                // Message 2 is sent for a single-file batch and 1 otherwise, including an empty
                // list.
                if (mediaFiles.size() == 1) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
            if (isEnd) {
                handler.obtainMessage(7).sendToTarget();
            }
            try {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(is);
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect at the next read or the next file; a read that is blocked is not interrupted.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Asks the device for a thumbnail by appending a command query to the original media path,
     * skipping the cache. The result arrives asynchronously through CCKit's queue, and only a
     * non-null bitmap is saved; failures are ignored.
     */
    private void requestVideoThumbnail(final MediaFile mediaFile) {
        final Request<Bitmap> request = CCKit.getInstance().createImageRequest(mediaFile.path + "/?custom=1&cmd=4001");
        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(0, request, new OnResponseListener<Bitmap>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                AppLog.debug("requestVideoThumbnail response");
                if (response.get() != null) {
                    saveThumbnail(response.get(), mediaFile);
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG in the video folder, named after the video. The
     * extension is detected on mediaFile.name but replaced in mediaFile.fileName, so "A001.MOV"
     * becomes "A001.JPG".
     */
    private void saveThumbnail(Bitmap bitmap, MediaFile mediaFile) {
        FileOutputStream fos = null;
        try {
            String thumbnailPath;
            if (mediaFile.name.contains(".MOV")) {
                thumbnailPath = mediaFile.fileName.replace(".MOV", ".JPG");
                thumbnailPath = StoragePaths.localVideoDir + File.separator + thumbnailPath;
            } else if (mediaFile.name.contains(".mov")) {
                thumbnailPath = mediaFile.fileName.replace(".mov", ".JPG");
                thumbnailPath = StoragePaths.localVideoDir + File.separator + thumbnailPath;
            } else if (mediaFile.name.contains(".mp4")) {
                thumbnailPath = mediaFile.fileName.replace(".mp4", ".JPG");
                thumbnailPath = StoragePaths.localVideoDir + File.separator + thumbnailPath;
            } else if (mediaFile.name.contains(".MP4")) {
                thumbnailPath = mediaFile.fileName.replace(".MP4", ".JPG");
                thumbnailPath = StoragePaths.localVideoDir + File.separator + thumbnailPath;
            } else {
                // Any other extension is stripped at the last dot, so "A001.avi" gives "A001.JPG".
                int extIndex = mediaFile.fileName.lastIndexOf(".");
                String prepath = mediaFile.fileName.substring(0, extIndex);
                thumbnailPath = prepath + ".JPG";
                thumbnailPath = StoragePaths.localVideoDir + File.separator + thumbnailPath;
            }
            fos = new FileOutputStream(thumbnailPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Cuts the value to at most two decimals without rounding: 3.14159 gives "3.14" and 2.5 gives
     * "2.5". BigDecimal.valueOf keeps a ".0" on whole values, so 3.0 gives "3.0".
     */
    private String formatDecimal(Double d) {
        StringBuilder sb = new StringBuilder();
        String f = BigDecimal.valueOf(d).toPlainString();
        int i = f.indexOf(".");
        sb.delete(0, sb.length());
        if (i != -1) {
            if (f.length() >= i + 3) {
                sb.append(f.substring(0, i));
                sb.append(f.substring(i, i + 3));
            } else {
                sb.append(f.substring(0, i));
                sb.append(f.substring(i, i + 2));
            }
        } else {
            sb.append(f);
        }
        return sb.toString();
    }
}
