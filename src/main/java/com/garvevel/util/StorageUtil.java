/*
 * Prepares storage for the app: NoHttp's disk cache and timeouts, the app's media directories, and
 * a free-space check. initAppDirs builds the directory tree and records each absolute path in
 * static StoragePaths fields. createAppDirs later recreates whichever recorded paths no longer
 * exist, so it only acts on paths that have been set. getCacheDirPath supplies the cache directory
 * used by initNoHttp, preferring external cache over internal.
 */
package com.garvevel.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.garvevel.cckit.StoragePaths;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;

import java.io.File;

public class StorageUtil {

    /**
     * 初始化Nohttp
     */
    public static void initNoHttp(Context context) {
        // Responses cached by NoHttp are stored under the directory chosen by getCacheDirPath.
        DiskCacheStore diskCacheStore = new DiskCacheStore(getCacheDirPath(context));
        // Both the connect and read timeouts are 15 seconds (15*1000 ms), and the network layer is
        // OkHttp.
        InitializationConfig config = InitializationConfig.newBuilder(context)
                .connectionTimeout(15*1000) // 设置连接超时时间。
                .readTimeout(15*1000) // 设置服务器读取超时时间。
                .cacheStore(diskCacheStore) // 配置缓存策略。
                .networkExecutor(new OkHttpNetworkExecutor()) // 使用OkHttp做网络层。
                .build();
        NoHttp.initialize(config);
    }

    /**
     * 获取缓存文件路径，优先使用外部缓存目录
     */
    public static String getCacheDirPath(Context context) {
        String cachePath = null;
        // External cache is tried when storage is mounted or built in. getExternalCacheDir can
        // still return null, in which case the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalPath = context.getExternalCacheDir();
            if (externalPath != null) {
                cachePath = externalPath.getAbsolutePath();
            }
        }

        if (cachePath == null) {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }


    /**
     * 创建已配置但尚不存在的应用目录
     */
    public static void createAppDirs() {

        // Each recorded path is skipped while null. It is recreated, together with any missing
        // parents, only when it does not exist; existing directories are left as they are.
        if (StoragePaths.localPhotoDir != null) {
            File file = new File(StoragePaths.localPhotoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (StoragePaths.localVideoDir != null) {
            File file = new File(StoragePaths.localVideoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (StoragePaths.cutVideoDir != null) {
            File file = new File(StoragePaths.cutVideoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (StoragePaths.localBinDir != null) {
            File file = new File(StoragePaths.localBinDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (StoragePaths.localDir != null) {
            File file = new File(StoragePaths.localDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }


    /**
     * 初始化应用目录
     */
    public static void initAppDirs(Context context, String appDirName, String localPhotoDirName, String localVideoDirName, String cutVideoDirName, String localBinDirName) {
        File appDir = null;
        // Up to API 28 the app folder sits at the root of shared external storage. From 29 it
        // lives in the app-specific external files area, or in internal files when that area is
        // unavailable.
        if (android.os.Build.VERSION.SDK_INT <= 28) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            appDir = new File(rootPath + File.separator + appDirName);
        } else {
            appDir = context.getExternalFilesDir(appDirName);
            // Null while external storage is unavailable: internal storage is the fallback.
            if (appDir == null) {
                appDir = new File(context.getFilesDir(), appDirName);
            }
        }
        AppLog.info("CCKit appDir:" + appDir.getAbsolutePath());
        if (!appDir.exists()) {
            // mkdir creates only the last path level, so the parent must already exist. Its result
            // is not checked, and the paths below are still recorded.
            appDir.mkdir();
        }

        // A null name skips that subdirectory and leaves the matching StoragePaths field at its
        // previous value.
        if (localPhotoDirName != null) {
            File localPhotoDir = new File(appDir, localPhotoDirName);
            if (!localPhotoDir.exists()) {
                localPhotoDir.mkdir();
            }
            StoragePaths.localPhotoDir = localPhotoDir.getAbsolutePath();
            AppLog.info("CCKit localPhotoDir:" + StoragePaths.localPhotoDir);
        }
        if (localVideoDirName != null) {
            File localVideoDir = new File(appDir, localVideoDirName);
            if (!localVideoDir.exists()) {
                localVideoDir.mkdir();
            }
            StoragePaths.localVideoDir = localVideoDir.getAbsolutePath();
            AppLog.info("CCKit localVideoDir:" + StoragePaths.localVideoDir);
        }

        if (cutVideoDirName != null) {
            File cutVideoDir = new File(appDir, cutVideoDirName);
            if (!cutVideoDir.exists()) {
                cutVideoDir.mkdir();
            }
            StoragePaths.cutVideoDir = cutVideoDir.getAbsolutePath();
            AppLog.info("CCKit cutVideoDir:" + StoragePaths.cutVideoDir);
        }
        if (localBinDirName != null) {
            File localBinDir = new File(appDir, localBinDirName);
            if (!localBinDir.exists()) {
                localBinDir.mkdir();
            }
            StoragePaths.localBinDir = localBinDir.getAbsolutePath();
            AppLog.info("CCKit localBinDir:" + StoragePaths.localBinDir);
        }
    }


    //sdcard可用空间
    public static long getAvailableSpaceMb() {
        if (isSdCardMounted()) {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(externalDir.getPath());
            // Free space is block size times available blocks, reduced to whole megabytes.
            // 4096-byte blocks with 262144 free give 1073741824 bytes, which is 1024 MB; any
            // remainder is truncated.
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            return blockSize * blockCount / 1024 / 1024;
        }
        // -1 signals that external storage is not mounted, so callers must tell it apart from 0 MB
        // free.
        return -1;
    }

    /**
     * 是否存在SD卡
     */
    public static boolean isSdCardMounted() {
        String sdStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state gives false.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
