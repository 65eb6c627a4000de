/*
 * Keeps a single process-wide store of camera details, setting values, clip lists and three lists
 * of media files found on local storage. reloadMedia starts a thread that runs the video, photo
 * and urgent loaders in that order. Each loader lists a directory taken from StoragePaths, builds
 * a MediaFile per accepted name with a flag and a date and time cut from the name, sorts the
 * entries by name in descending order and passes them to groupByDate. The grouped result then
 * replaces the contents of the matching final list. Most settings are public fields written
 * directly, while the setters that take text parse it into int fields. Clip lists are stored and
 * returned by reference and stay null until set.
 */
package com.garvevel.model;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * manage Local Media Files
 *
 */
public class LocalMediaManager {
    private static volatile LocalMediaManager instance = null;
    /**
     * The local and urgent positions start at -1 and the photo position at 0; of the three, only
     * the urgent and photo positions have setters.
     */
    private int localPosition = -1;
    private int urgentPosition = -1;
    private int photoPosition;

    //Camera Info
    private String cameraName;
    private String firmwareVersion;
    private String serialNumber;
    private String macAddress;
    private String ipAddress;

    //Camera Setting
    public boolean formatted;
    public boolean recording;
    public boolean loading;
    public boolean updating;
    /**
     * These start at -1 rather than 0, so a stored 0 can be told apart from a field nothing has
     * written yet.
     */
    public int videoLength = -1;
    public int exposure = -1;
    public int speedLimit = -1;
    public int timeZone = -1;
    public int photoInterval = -1;
    public int loopTime = -1;
    public int parkingLevel = -1;
    public int frontResolution;
    public int rearResolution;
    public int interiorResolution;
    public int sideResolution;
    public int videoFormat;
    public int whiteBalance = -1;
    public int brightness;
    public int volume;
    public int contrast;
    public int gsensorLevel;
    public boolean debugMode;
    public boolean gpsEnabled = false;
    public boolean audioOn = false;
    public boolean watermarkOn = false;
    public boolean dateStampOn = false;
    public boolean motionDetect = false;
    public boolean autoRecord = true;
    public boolean lockOnImpact;
    public boolean hdrOn = false;
    public boolean nightMode = false;
    public boolean soundEnabled = false;
    public boolean ledEnabled = false;
    private int recordQuality = 101;
    private boolean autoSave = true;
    private int mode = 0;
    private int fileGroup = 1;

    //Hardwire-Config
    public int resolutionIndex = -1;
    public boolean wifiEnabled = false;
    public boolean parkingMode = false;
    public boolean emergencyRecord = false;
    public boolean timeLapse = false;
    public boolean micEnabled = false;
    public boolean powerSave = false;
    public boolean autoRotate = false;
    public boolean hideOsd = false;
    public boolean reverseView = false;
    public boolean cloudUpload = false;
    public boolean extraOptionEnabled = false;
    public boolean auxOptionEnabled = false;

    // Clips Collection
    private ArrayList<CameraSetting> frontClips = null;
    private ArrayList<CameraSetting> rearClips = null;
    private ArrayList<CameraSetting> leftClips = null;
    private ArrayList<CameraSetting> rightClips = null;
    private ArrayList<CameraSetting> interiorClips = null;
    private ArrayList<CameraSetting> parkClips = null;
    private ArrayList<CameraSetting> eventClips = null;
    private ArrayList<CameraSetting> manualClips = null;
    private ArrayList<CameraSetting> lockedClips = null;
    private ArrayList<CameraSetting> urgentClips = null;
    private ArrayList<CameraSetting> photoClips = null;
    private ArrayList<CameraSetting> gpsClips = null;
    private ArrayList<CameraSetting> tempClips = null;
    private ArrayList<CameraSetting> cacheClips = null;
    private ArrayList<CameraSetting> sdClips = null;
    private ArrayList<CameraSetting> uploadClips = null;
    private ArrayList<CameraSetting> syncClips = null;
    private ArrayList<CameraSetting> pendingClips = null;
    private ArrayList<CameraSetting> historyClips = null;

    /**
     * The three media lists are final and never replaced: each loader empties one with clear and
     * refills it with addAll, so the same list object always holds the latest result.
     */
    private final ArrayList<MediaFile> localVideos = new ArrayList<>();
    private final ArrayList<MediaFile> urgentVideos = new ArrayList<>();
    private final ArrayList<MediaFile> localPhotos = new ArrayList<>();
    private ArrayList<Object> pendingUploads = null;
    /**
     * Private, so getInstance is the only way to obtain the store.
     */
    private LocalMediaManager() {
    }

    public static LocalMediaManager getInstance() {
        // Double-checked locking on a volatile field, so no thread sees a partly built instance.
        // The inner check stops two threads from both creating an instance once they are inside
        // the lock.
        if (instance == null) {
            synchronized (LocalMediaManager.class) {
                if (instance == null) {
                    instance = new LocalMediaManager();
                }
            }
        }
        return instance;
    }

    public int getLocalPosition(){
        return localPosition;
    }

    public int getUrgentPosition(){
        return urgentPosition;
    }

    public void setUrgentPosition(int position){
        urgentPosition = position;
    }

    public int getPhotoPosition(){
        return photoPosition;
    }

    public void setPhotoPosition(int position){
        photoPosition = position;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Like the setters below, the four resolution setters parse text with Integer.parseInt, so a
     * non-numeric value throws and leaves the old resolution in place; setVideoFormat instead
     * takes an int.
     */
    public void setFrontResolution(String value) {
        frontResolution = Integer.parseInt(value);
    }

    public void setRearResolution(String value) {
        rearResolution = Integer.parseInt(value);
    }

    public void setInteriorResolution(String value) {
        interiorResolution = Integer.parseInt(value);
    }

    public void setSideResolution(String value) {
        sideResolution = Integer.parseInt(value);
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    /**
     * Each of these four setters parses the string into the field it names. A non-numeric value
     * throws NumberFormatException.
     */
    public void setBrightness(String value) {
        brightness = Integer.parseInt(value);
    }

    public void setVolume(String value) {
        volume = Integer.parseInt(value);
    }

    public void setContrast(String value) {
        contrast = Integer.parseInt(value);
    }

    public void setGsensorLevel(String value) {
        gsensorLevel = Integer.parseInt(value);
    }

    public ArrayList<CameraSetting> getFrontClips(){
        return frontClips;
    }

    public void setFrontClips(ArrayList<CameraSetting> frontClips) {
        this.frontClips = frontClips;
    }

    public ArrayList<CameraSetting> getRearClips(){
        return rearClips;
    }

    public void setRearClips(ArrayList<CameraSetting> rearClips) {
        this.rearClips = rearClips;
    }

    public ArrayList<CameraSetting> getLeftClips(){
        return leftClips;
    }

    public void setLeftClips(ArrayList<CameraSetting> leftClips) {
        this.leftClips = leftClips;
    }

    public void setRightClips(ArrayList<CameraSetting> rightClips) {
        this.rightClips = rightClips;
    }

    public ArrayList<CameraSetting> getLockedClips(){
        return lockedClips;
    }

    public void setLockedClips(ArrayList<CameraSetting> lockedClips){
        this.lockedClips = lockedClips;
    }

    public void setSdClips(ArrayList<CameraSetting> sdClips){
        this.sdClips = sdClips;
    }

    public ArrayList<CameraSetting> getUploadClips(){
        return uploadClips;
    }

    public void setUploadClips(ArrayList<CameraSetting> uploadClips){
        this.uploadClips = uploadClips;
    }

    public ArrayList<CameraSetting> getSyncClips(){
        return syncClips;
    }

    public void setSyncClips(ArrayList<CameraSetting> syncClips) {
        this.syncClips = syncClips;
    }

    public ArrayList<CameraSetting> getPendingClips(){
        return pendingClips;
    }

    public void setPendingClips(ArrayList<CameraSetting> pendingClips){
        this.pendingClips = pendingClips;
    }

    public ArrayList<CameraSetting> getHistoryClips(){
        return historyClips;
    }

    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setFileGroup(int fileGroup) {
        this.fileGroup = fileGroup;
    }

    /**
     * Returns at once; the three loads run one after another on a new thread, so the media lists
     * change after this call returns, and each call starts another thread.
     */
    public void reloadMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalVideos();
                loadLocalPhotos();
                loadUrgentVideos();
            }
        }).start();
    }

    /**
     * Gathers entries for the video directory in a fresh list, then sorts, groups and publishes
     * them into localVideos; the GPS directory is optional and only decides which videos get a
     * track.
     */
    public void loadLocalVideos() {
        ArrayList<MediaFile> items = new ArrayList<>();
        try {
            File dirPath = new File(StoragePaths.localVideoDir);
            // File.list returns null when the path is not a readable directory; the loop is then
            // skipped and localVideos ends up empty.
            String[] videoList = dirPath.list();
            if (videoList != null) {
                StringBuilder sb = new StringBuilder();
                File gpsFolder = null;
                String[] gpsList = null;
                // The GPS directory is listed once per load, not once per video; without it no
                // video gets hasGps.
                if(StoragePaths.gpsDirectory != null) {
                    gpsFolder = new File(StoragePaths.gpsDirectory);
                    gpsList = gpsFolder.list();
                }
                for (String name : videoList) {
                    // The extension may appear anywhere in the name and only in all-upper or
                    // all-lower case, so "a.MP4" and "a.mp4.tmp" pass while "a.Mp4" does not.
                    if (name.contains(".TS") || name.contains(".ts") || name.contains(".MOV") || name.contains(".mov")|| name.contains(".MP4") || name.contains(".mp4") ){
                        MediaFile item = new MediaFile();
                        item.name = name;
                        item.path = dirPath.getAbsolutePath() + File.separator + name;
                        // Flag 0 marks entries from this loader; urgent videos get 2, photos 1 and
                        // date headers 5.
                        item.flag = 0;

                        // a GPS track belongs to a video when its .txt base name is part of the video name
                        if(gpsList != null && gpsList.length > 0){
                            // The loop does not stop at a match, so when several track files fit
                            // one video, the last match in list order sets gpsPath.
                            for (String file:gpsList){
                                // For example, track file "2024_0131_0815.txt" gives
                                // "2024_0131_0815", which both "2024_0131_0815.ts" and
                                // "2024_0131_0815_RO.ts" contain.
                                if(file.contains(".txt") && item.name.contains(file.replace(".txt", ""))){
                                    item.hasGps = true;
                                    item.gpsPath = StoragePaths.gpsDirectory + File.separator + file;
                                    AppLog.warn(item.name + "==============hasGpsInfo=================");
                                }
                            }
                        }

                        // A "_RO" anywhere in the name marks the video locked; otherwise locked
                        // keeps its false default.
                        if (name.contains("_RO")) {
                            item.locked = true;
                        }
                        AppLog.info("readLocalVideos name:" + item.name + ", lock:" + item.locked);
                        // The time needs characters 10 to 14, so a shorter name keeps a null
                        // date and time. Character 4 is skipped as a separator. For example,
                        // "2024_0131_0815.ts" gives date "2024/01/31" and time "08:15".
                        if (name.length() >= 14) {
                            // One builder is reused for every name, so it is emptied before each
                            // date and each time is built.
                            sb.delete(0, sb.length());
                            sb.append(name.substring(0, 4));
                            sb.append("/");
                            sb.append(name.substring(5, 7));
                            sb.append("/");
                            sb.append(name.substring(7, 9));
                            item.date = sb.toString();

                            sb.delete(0, sb.length());
                            sb.append(name.substring(10, 12));
                            sb.append(":");
                            sb.append(name.substring(12, 14));
                            item.time = sb.toString();
                        } else {
                            AppLog.warn("************get video date length error************");
                        }
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the scan, but the entries gathered before it are still sorted and
            // published, so localVideos may hold a partial list.
            e.printStackTrace();
        }

        // A null name would throw here, but names come from File.list, so they are non-null.
        Collections.sort(items, new Comparator<MediaFile>() {
            public int compare(MediaFile o1, MediaFile o2) {
                return o2.name.compareTo(o1.name);
            }
        });
        // Cleared and refilled rather than assigned, since the field is final; the refill comes
        // from groupByDate, so it includes the date headers.
        localVideos.clear();
        localVideos.addAll(groupByDate(items));
    }

    public void loadUrgentVideos() {
        // With no urgent directory the method does nothing, so urgentVideos keeps whatever the
        // previous load put there.
        if(StoragePaths.urgentDirectory != null){
            ArrayList<MediaFile> items = new ArrayList<>();
            try {
                File dirPath = new File(StoragePaths.urgentDirectory);
                String[] videoList = dirPath.list();
                if (videoList != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String name : videoList) {
                        // Same extension filter as the local video loader.
                        if (name.contains(".TS") || name.contains(".ts") || name.contains(".MOV") || name.contains(".mov")|| name.contains(".MP4") || name.contains(".mp4") ){
                            MediaFile item = new MediaFile();
                            item.name = name;
                            item.path = dirPath.getAbsolutePath() + File.separator + name;
                            // Flag 2; unlike the local video loader there is no GPS lookup or
                            // "_RO" check, so locked and hasGps stay false.
                            item.flag = 2;
                            AppLog.info("readLocalUrgentVideos name:" + item.name);
                            // The same 14-character need as the local video parse.
                            if (name.length() >= 14) {
                                sb.delete(0, sb.length());
                                sb.append(name.substring(0, 4));
                                sb.append("/");
                                sb.append(name.substring(5, 7));
                                sb.append("/");
                                sb.append(name.substring(7, 9));
                                item.date = sb.toString();

                                sb.delete(0, sb.length());
                                sb.append(name.substring(10, 12));
                                sb.append(":");
                                sb.append(name.substring(12, 14));
                                item.time = sb.toString();
                            } else {
                                AppLog.warn("************get video date length error************");
                            }
                            items.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // As with local videos, entries found before an exception are still sorted and
                // published.
                e.printStackTrace();
            }

            Collections.sort(items, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    return o2.name.compareTo(o1.name);
                }
            });
            urgentVideos.clear();
            urgentVideos.addAll(groupByDate(items));
        }
    }

    /**
     * Unlike the video loaders, this one has no extension filter, so every directory entry becomes
     * a photo item, and no try block, so an exception during the scan reaches the caller and
     * localPhotos is left as it was.
     */
    public void loadLocalPhotos() {
        ArrayList<MediaFile> items = new ArrayList<>();
        File dirPath = new File(StoragePaths.localPhotoDir);
        String[] imgList = dirPath.list();
        if (imgList != null) {
            StringBuilder sb = new StringBuilder();
            for (String name : imgList) {
                MediaFile item = new MediaFile();
                item.name = name;
                item.path = dirPath.getAbsolutePath() + File.separator + name;
                item.flag = 1;
                // The date needs only the first 9 characters and the time needs 16, so a name of 9
                // to 15 characters gets a date but a null time.
                if (name.length() >= 9) {
                    sb.delete(0, sb.length());
                    sb.append(name.substring(0, 4));
                    sb.append("/");
                    sb.append(name.substring(5, 7));
                    sb.append("/");
                    sb.append(name.substring(7, 9));
                    item.date = sb.toString();
                } else {
                    AppLog.error("************local photo date length error************");
                }
                // The time here includes seconds: "2024_0131_081530.jpg" gives date "2024/01/31"
                // and time "08:15:30".
                if (name.length() >= 16) {
                    sb.delete(0, sb.length());
                    sb.append(name.substring(10, 12));
                    sb.append(":");
                    sb.append(name.substring(12, 14));
                    sb.append(":");
                    sb.append(name.substring(14, 16));
                    item.time = sb.toString();
                } else {
                    AppLog.error("************local photo time length error************");
                }
                items.add(item);
            }
        }

        Collections.sort(items, new Comparator<MediaFile>() {
            public int compare(MediaFile o1, MediaFile o2) {
                return o2.name.compareTo(o1.name);
            }
        });
        // Same clear-and-refill as the video lists.
        localPhotos.clear();
        localPhotos.addAll(groupByDate(items));
    }

    // inserts a header entry (flag 5) before each run of files sharing the same date
    public ArrayList<MediaFile> groupByDate(ArrayList<MediaFile> mediaFiles) {
        ArrayList<MediaFile> groupedList = new ArrayList<>();
        String date = null;
        AppLog.info("local original len:" + mediaFiles.size());
        // Each item's date is compared only with the last header's, so equal dates must be
        // adjacent: dates A, A, B give [header A, A, A, header B, B], while A, B, A give three
        // headers.
        for (int i = 0; i < mediaFiles.size(); i++) {
            MediaFile item = mediaFiles.get(i);
            // Items whose date was not found (null) share one header.
            if (groupedList.isEmpty() || !Objects.equals(date, item.date)) {
                // A header carries only the date and flag 5; its name, path and time stay null.
                MediaFile dateItem = new MediaFile();
                date = item.date;
                dateItem.date = item.date;
                dateItem.flag = 5;
                AppLog.info("Local add date:" + dateItem.date);
                groupedList.add(dateItem);
            }
            groupedList.add(item);
        }
        AppLog.info("local new len:" + groupedList.size());
        // Returns a new list of the items plus one header per date run, e.g. 3 items over 2 dates
        // give 5 entries; the input list is not changed.
        return groupedList;
    }
}
