package com.garvevel.cckit;

/**
 * The app's folders and the camera's live-stream address. StorageUtil.initAppDirs sets the local*
 * and cut folders, CCKit.init the app folder that holds them: downloads land in the photo and video
 * folders, where the album and the "already downloaded" checks look.
 */
public class StoragePaths {
    /** The app folder that holds the others. */
    public static String localDir;

    /**
     * Null until StorageUtil.initAppDirs sets them; CCKit.init reads localPhotoDir right after
     * that call.
     */
    public static String localPhotoDir;
    public static String localVideoDir;
    /** Stays null unless CCKit.init is given a cut folder name. */
    public static String cutVideoDir;
    public static String localBinDir;

    /** No GPS or urgent folder on this camera: null skips those features. */
    public static String gpsDirectory;
    public static String urgentDirectory;

    /** The camera's live picture, an HTTP stream on its own port. */
    public static String liveStreamUrl = "http://192.168.1.254:8192";
}
