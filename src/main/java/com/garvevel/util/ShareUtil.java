/*
 * Opens Android share choosers for one file or several, turning each path into a Uri another app
 * can read. On SDK 25 and below a plain file Uri is used. Above that, the MIME type picks the Uri:
 * image, video and audio types go to the matching MediaStore helper, and other types go to a
 * FileProvider. The three helpers share one shape. On Android 10 and later they reuse a row that
 * matches by display name and folder, or else insert a row and copy the file's bytes into it.
 * Earlier versions look up or insert a row keyed by absolute path.
 */
package com.garvevel.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * 分享文字
     *
     * @param filePath   文件路径
     * @param mimeType Intent type
     * @param text    分享内容
     * @param subject subject标题
     */
    public static void shareText(Activity activity, String title, String subject, String text, String filePath, String mimeType) {

        // Builds one ACTION_SEND intent. Subject and text are always attached, and a file stream
        // is attached only when filePath names an existing regular file.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // A null or empty path shares text only, as text/plain. A missing file or a directory
        // skips the whole branch, so only subject and text are sent.
        if (filePath == null || filePath.equals("")) {
            sendIntent.setType("text/plain");
        } else {
            File shareFile = new File(filePath);
            if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
                AppLog.debug("SDK:" + Build.VERSION.SDK_INT);

                // SDK 25 is Android 7.1.1, the last level that takes the plain file Uri branch.
                if (Build.VERSION.SDK_INT <= 25) {
                    sendIntent.setType(mimeType);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                } else {
                    sendIntent.setType(mimeType);
                    // 高版本不能直接分享 file:// Uri，改用 content Uri

                    Uri uri = mimeType.contains("image") ? getImageContentUri(activity, shareFile) :
                            mimeType.contains("video") ? getVideoContentUri(activity, shareFile) : mimeType.contains("audio") ?
                                    getAudioContentUri(activity, shareFile) : FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider", shareFile);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving app read the content Uri without holding storage
                    // permission itself.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            }
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The chooser shows title as its heading, and the app the user picks receives sendIntent.
        activity.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Collects one Uri per existing regular file, in list order. Missing paths and directories are
     * dropped without notice, so the Uri list can be shorter than filePathLists, or empty.
     */
    public static void shareFiles(Activity activity, String title, String subject, String text, List<String> filePathLists, String mimeType) {


        ArrayList<Uri> fileUris = new ArrayList<Uri>();

        for (int i = 0; i < filePathLists.size(); i++) {
            File shareFile = new File(filePathLists.get(i));
            if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
                if (Build.VERSION.SDK_INT <= 25) {
                    fileUris.add(Uri.fromFile(shareFile));
                } else {
                    // Same MIME dispatch as in shareText. On Android 10 and later, each helper
                    // call here can copy the file into the shared media collection.
                    Uri uri = mimeType.contains("image") ? getImageContentUri(activity, shareFile) :
                            mimeType.contains("video") ? getVideoContentUri(activity, shareFile) : mimeType.contains("audio") ?
                                    getAudioContentUri(activity, shareFile) : FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider", shareFile);

                    AppLog.info("utis : " + uri);

                    fileUris.add(uri);
                }
            }
        }

        // A single MIME type covers every file in the list, so a mix of images and videos is still
        // sent with the one type given.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // title goes only into EXTRA_TITLE. The chooser heading comes from the share_title string
        // resource.
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }

    /**
     * Android 7.0适配，转化Uri，更新相册
     */
    public static Uri getImageContentUri(Context context, File file) {

        // Returns a content Uri for an image, reusing a matching MediaStore row or creating one.
        // On Android 10 and later, the result can point at a copy in the collection rather than at
        // the source file.
        String name = null;
        String relativePath = null;
        String filePath = null;
        ContentValues values = null;

        // Android 10 (Q) and later: match by display name plus RELATIVE_PATH folder, and create by
        // insert and copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (file.getAbsolutePath().contains("/")) {
                // Keeps the part after the last slash, so /sdcard/Pictures/a.jpg gives a.jpg. A
                // path with no slash is used whole.
                name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = file.getAbsolutePath();
            }

            AppLog.debug("name : " + name);

            // Every image row handled here sits under DCIM/<app_local_dir>, whatever folder the
            // source file is in.
            relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);

            filePath = file.getAbsolutePath();

            AppLog.debug("relativePath : " + relativePath);

            // Several rows can share one display name across folders, so the loop below still
            // checks each row's folder before reusing it.
            Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns.DISPLAY_NAME + "=? ", new String[]{name}, null);

            if (query != null && query.getCount() > 0) {
                if (relativePath == null) {
                    relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                }
                while (query.moveToNext()) {
                    if (query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) != -1) {
                        // Accepts the stored folder with or without a trailing slash, so both
                        // DCIM/<app_local_dir> and DCIM/<app_local_dir>/ match.
                        if ((relativePath + "/").equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                        ) {
                            int idIndex = query.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = query.getInt(idIndex);
                            // Builds the Uri from the row id: id 42 gives the images base Uri with
                            // /42 appended.
                            Uri insertUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"),
                                    "" + id);
                            // Closed here because this early return skips the close further down.
                            query.close();
                            return insertUri;
                        }
                    }
                }
            }
            // Reached when no row matched, the query returned nothing, or the query was null. The
            // cursor is closed before the insert.
            if (query != null) {
                query.close();
            }

            // No match, so a new entry is created and the file's bytes are copied into it. Every
            // call that finds no match adds another copy to the collection.
            values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

            Uri insertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream os = null;
            InputStream is = null;


            try {
                // The row exists before any bytes are written. An IOException while opening or
                // copying is only printed, and the inserted Uri is still returned.
                os = context.getContentResolver().openOutputStream(insertUri);
                is = new FileInputStream(new File(filePath));
                if (os != null) {
                    // android.os.FileUtils.copy exists from API 29, which this Q-only branch
                    // guarantees. It streams the whole input to the output.
                    FileUtils.copy(is, os);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }

            return insertUri;

        } else {

            // Before Android 10, rows are keyed by the absolute path in the DATA column, so only
            // an exact path match finds the existing entry.
            filePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // With no row yet, this inserts a row holding only the file's path. Unlike the Q
                // branch, no bytes are copied. A missing file gives null.
                if (file.exists()) {
                    ContentValues values2 = new ContentValues();
                    values2.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values2);
                } else {
                    return null;
                }
            }
        }

    }

    public static Uri getVideoContentUri(Context context, File videoFile) {

        String name = null;
        String relativePath = null;
        String filePath = null;
        ContentValues values = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (videoFile.getAbsolutePath().contains("/")) {
                name = videoFile.getAbsolutePath().substring(videoFile.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = videoFile.getAbsolutePath();
            }

            AppLog.debug("videoFile path : " + videoFile.getAbsolutePath());
            AppLog.debug("name : " + name);

            // Videos go to the same DCIM/<app_local_dir> folder as images.
            relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);

            filePath = videoFile.getAbsolutePath();

            AppLog.debug("relativePath : " + relativePath);

            Cursor query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns.DISPLAY_NAME + "=? ", new String[]{name}, null);

            if (query != null && query.getCount() > 0) {
                if (relativePath == null) {
                    relativePath = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_local_dir);
                }
                while (query.moveToNext()) {
                    if (query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) != -1) {
                        if ((relativePath + "/").equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                        ) {
                            int idIndex = query.getColumnIndex(MediaStore.Video.Media._ID);
                            int id = query.getInt(idIndex);
                            // Built on the video base Uri, so id 7 gives the video base with /7
                            // appended.
                            Uri insertUri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"),
                                    "" + id);
                            query.close();
                            return insertUri;
                        }
                    }
                }
            }
            if (query != null) {
                query.close();
            }

            values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

            // Inserted into the video collection, so the row only shows up in video queries.
            Uri insertUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream os = null;
            InputStream is = null;


            try {
                os = context.getContentResolver().openOutputStream(insertUri);
                is = new FileInputStream(new File(filePath));
                if (os != null) {
                    FileUtils.copy(is, os);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }

            return insertUri;

        } else {

            filePath = videoFile.getAbsolutePath();
            // Before Android 10, the lookup is by exact absolute path, as in the image helper.
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/video/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (videoFile.exists()) {
                    ContentValues values2 = new ContentValues();
                    values2.put(MediaStore.Video.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values2);
                } else {
                    return null;
                }
            }
        }

    }


    /**
     * Same lookup-or-create for audio, except that the folder is derived from the file's own path
     * and lies under Music, a folder the audio collection takes.
     */
    public static Uri getAudioContentUri(Context context, File audioFile) {

        // On Android 10 and later, this returns either a matched row or whatever insert gives.
        // Before that, it returns null only when the file does not exist.
        String name = null;
        String relativePath = null;
        String filePath = null;
        ContentValues values = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (audioFile.getAbsolutePath().contains("/")) {
                name = audioFile.getAbsolutePath().substring(audioFile.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                name = audioFile.getAbsolutePath();
            }


            AppLog.debug("audioFile path : " + audioFile.getAbsolutePath());
            AppLog.debug("name : " + name);

            // 源路径从files处截取，将files字样转换成Music（音频集合不收DCIM），并去掉文件名
            String audioPath = audioFile.getAbsolutePath();
            // Example: .../pkg/files/Rec/a.mp3 gives files/Rec/a.mp3, then Music/Rec/a.mp3, then
            // Music/Rec. indexOf takes the first "files", and replace changes every later
            // occurrence too.
            if (audioPath.contains("files")) {
                relativePath = audioPath.substring(audioPath.indexOf("files"))
                        .replace("files", Environment.DIRECTORY_MUSIC);
                // A folder name that merely contains files also matches. /sdcard/myfiles/a.mp3
                // gives files/a.mp3, then Music/a.mp3, then Music.
                relativePath = relativePath.substring(0, relativePath.lastIndexOf("/"));
            }

            AppLog.debug("relativePath : " + relativePath);

            Cursor query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.MediaColumns.DISPLAY_NAME + "=? ", new String[]{name}, null);

            if (query != null && query.getCount() > 0) {
                // For a path without "files", matching falls back to
                // Music/<app_local_dir>/<app_local_dir> Audio. If no row matched the name,
                // relativePath is still null at the insert below.
                if (relativePath == null) {
                    relativePath = Environment.DIRECTORY_MUSIC + File.separator + context.getString(R.string.app_local_dir)
                            + File.separator + context.getString(R.string.app_local_dir) + " Audio";
                }
                while (query.moveToNext()) {
                    if (query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) != -1) {
                        // Same slash-tolerant folder comparison as in the image helper.
                        if ((relativePath + "/").equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || relativePath.equals(query.getString(
                                query.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                        ) {
                            int idIndex = query.getColumnIndex(MediaStore.Audio.Media._ID);
                            int id = query.getInt(idIndex);
                            Uri insertUri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"),
                                    "" + id);
                            query.close();
                            return insertUri;
                        }
                    }
                }
            }
            if (query != null) {
                query.close();
            }

            values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

            // The row is created in the folder worked out above, under Music rather than DCIM.
            Uri insertUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream os = null;
            InputStream is = null;


            try {
                os = context.getContentResolver().openOutputStream(insertUri);
                is = new FileInputStream(new File(audioPath));
                if (os != null) {
                    FileUtils.copy(is, os);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }

            return insertUri;

        } else {

            filePath = audioFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (audioFile.exists()) {
                    ContentValues values2 = new ContentValues();
                    // Uses the MediaColumns DATA key, the same column the image and video helpers
                    // reach through their own Media classes.
                    values2.put(MediaStore.MediaColumns.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values2);
                } else {
                    return null;
                }
            }
        }

    }


}
