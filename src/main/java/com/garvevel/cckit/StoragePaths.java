package com.garvevel.cckit;

/**
 * The app's folders and the camera's live-stream address. StorageUtil.initAppDirs sets the local*
 * and cut folders; CCKit.init then points every other name at the same four folders: one photo
 * folder, one video folder, one firmware (bin) folder and the app folder, so downloads land where
 * the album and the "already downloaded" checks look.
 */
public class StoragePaths {
    /** The app folder that holds the others. */
    public static String localDir;

    public static String localPhotoDir;
    public static String localVideoDir;
    /** Stays null unless CCKit.init is given a cut folder name. */
    public static String cutVideoDir;
    public static String localBinDir;

    // Other names of the photo folder.
    public static String photoPath;
    public static String photoDir;
    public static String PHOTO_PATH;
    public static String photoDirectory;

    // Other names of the video folder.
    public static String videoPath;
    public static String videoDir;
    public static String VIDEO_PATH;
    public static String videoDirectory;
    public static String downloadDir;

    /** No GPS or urgent folder on this camera: null skips those features. */
    public static String gpsDirectory;
    public static String urgentDirectory;

    /** The camera's live picture, an HTTP stream on its own port. */
    public static String liveStreamUrl = "http://192.168.1.254:8192";
}
