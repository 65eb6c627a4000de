package com.garvevel.cckit;

import com.garvevel.model.CameraSetting;

import java.util.ArrayList;

/**
 * What the app knows of the connected camera: its Wi-Fi, firmware, card, the current value and the
 * options of each setting. CCKit hands out one instance through both getCameraState() and
 * getSettings(). Settings are keyed by the command that changes them (2002 resolution, 1002 picture
 * quality, 2005 exposure, 2003 movie section, 2007 microphone, 2011 g-sensor sensitivity, 2026 file
 * format, 2008 date stamp, 2028 record while parked, 2001 recording).
 */
public class CameraState {
    public boolean heartbeatConnected;

    /**
     * setCurrent makes these true only for the value 1.
     */
    public boolean dateLabelEnabled;
    public boolean recordWhileEnabled;
    /** Whether the camera lists recording (command 2001) among its settings. */
    public boolean recordEnabled;

    // Current option number of each setting.
    public int resolution;
    public int pictureQuality;
    public int exposure;
    public int movieSection;
    public int microPhone;
    public int sensitivity;
    public int fileFormat;
    public int codingFormat;

    public int pipView;

    private String ssid;
    private String password;
    private String firmwareVersion;
    private String customId;
    private String modelId;
    private int state;
    private int mode;
    private int sdStatus;
    private long storageInfo = -1;
    private int vendorId;
    private int productId;
    private boolean pipAvailable;
    private int dialogStyle;

    /**
     * Each list stays null until setOptions receives its command; the getters return the stored
     * list itself, not a copy.
     */
    private ArrayList<CameraSetting> resolutionOptions;
    private ArrayList<CameraSetting> pictureQualityOptions;
    private ArrayList<CameraSetting> exposureOptions;
    private ArrayList<CameraSetting> movieSectionOptions;
    private ArrayList<CameraSetting> microPhoneOptions;
    private ArrayList<CameraSetting> sensitivityOptions;
    private ArrayList<CameraSetting> fileFormatOptions;
    private ArrayList<CameraSetting> codingFormatOptions;

    /** Stores the current value of the setting that command cmd changes; unknown commands are ignored. */
    public void setCurrent(int cmd, int value) {
        // Values are stored as given, without being checked against the options list.
        switch (cmd) {
            case 2002: resolution = value; break;
            case 1002: pictureQuality = value; break;
            case 2005: exposure = value; break;
            case 2003: movieSection = value; break;
            case 2007: microPhone = value; break;
            case 2011: sensitivity = value; break;
            case 2026: fileFormat = value; break;
            // Any value but 1 turns the switch off, 0 included.
            case 2008: dateLabelEnabled = value == 1; break;
            case 2028: recordWhileEnabled = value == 1; break;
            // Only marks that the camera has this setting: the value is ignored, and setCurrent
            // never sets the flag back to false.
            case 2001: recordEnabled = true; break;
            default: break;
        }
    }

    /** Stores the options of the setting that command cmd changes; unknown commands are ignored. */
    public void setOptions(int cmd, ArrayList<CameraSetting> options) {
        // 2008, 2028 and 2001 have no options list here, so like unknown commands they fall to
        // default.
        switch (cmd) {
            case 2002: resolutionOptions = options; break;
            case 1002: pictureQualityOptions = options; break;
            case 2005: exposureOptions = options; break;
            case 2003: movieSectionOptions = options; break;
            case 2007: microPhoneOptions = options; break;
            case 2011: sensitivityOptions = options; break;
            case 2026: fileFormatOptions = options; break;
            default: break;
        }
    }

    public ArrayList<CameraSetting> getResolutionOptions() { return resolutionOptions; }
    public ArrayList<CameraSetting> getPictureQualityOptions() { return pictureQualityOptions; }
    public ArrayList<CameraSetting> getExposureOptions() { return exposureOptions; }
    public ArrayList<CameraSetting> getMovieSectionOptions() { return movieSectionOptions; }
    public ArrayList<CameraSetting> getMicroPhoneOptions() { return microPhoneOptions; }
    public ArrayList<CameraSetting> getSensitivityOptions() { return sensitivityOptions; }
    public ArrayList<CameraSetting> getFileFormatOptions() { return fileFormatOptions; }
    public ArrayList<CameraSetting> getCodingFormatOptions() { return codingFormatOptions; }

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }

    /** The camera's Wi-Fi passphrase. */
    public String getPassword() { return password; }
    /**
     * setPassphrase writes the field that getPassword reads.
     */
    public void setPassphrase(String passphrase) { this.password = passphrase; }

    /** The camera's firmware text (the 3012 reply); the three getters read the same value. */
    public String getCameraInfo() { return firmwareVersion; }
    public void setCameraInfo(String info) { this.firmwareVersion = info; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public String getVersion() { return firmwareVersion; }

    public String getCustomId() { return customId; }
    public String getModelId() { return modelId; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public void setMode(int mode) { this.mode = mode; }

    public int getSdStatus() { return sdStatus; }
    public void setSdCardStatus(int sdStatus) { this.sdStatus = sdStatus; }

    /** Free bytes on the card as the 3030 reply gives them, -1 when unknown. */
    public void setStorageInfo(long freeBytes) { this.storageInfo = freeBytes; }

    public int getVendorId() { return vendorId; }
    public int getProductId() { return productId; }
    public boolean isPipAvailable() { return pipAvailable; }
    public void setPipView(int pipView) { this.pipView = pipView; }

    /** Style of the single-button dialogs (0 = the default layout). */
    public int getDialogStyle() { return dialogStyle; }
}
