/*
 * Carries the fields pulled out of one parsed reply: command, status and values as public strings,
 * device and network details behind setters and getters, and lists of media files and thumbnails.
 * It has no logic beyond storing and returning references.
 */
package com.garvevel.model;

import java.util.ArrayList;

public class ParseResult {

    /**
     * These public fields are written and read directly, with no setters.
     */
    public String cmd;
    public String status;
    public String value;
    public String strValue;
    public String ssid;
    public String passPhrase;
    public String key;
    public String data;
    public String message;
    public String extra;

    /**
     * The private fields below are set through setters; of them, only sn, macAddr, token, files
     * and thumbnails have getters.
     */
    private String sn;
    private String macAddr;

    private String token;

    private String ipAddress;
    private String port;

    private String model;
    private String firmware;


    private ArrayList<MediaFile> files;
    private ArrayList<MediaFile> thumbnails;


    public String getValue() {
        return value;
    }

    /**
     * getStrValue and getInfo return the same strValue field.
     */
    public String getStrValue() {
        return strValue;
    }

    /** The device information of a 3012 reply: its {@code <String>} text, the firmware version. */
    public String getInfo() {
        return strValue;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getSn() {
        return sn;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show in getFiles;
     * setThumbnails behaves the same way.
     */
    public void setFiles(ArrayList<MediaFile> files) {
        this.files = files;
    }

    public void setThumbnails(ArrayList<MediaFile> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public ArrayList<MediaFile> getFiles() {
        return files;
    }

    public ArrayList<MediaFile> getThumbnails() {
        return thumbnails;
    }

    /**
     * Shows cmd, status, value, strValue, ssid, passPhrase, sn and macAddr; the other fields,
     * including the file lists, are left out.
     */
    @Override
    public String toString() {
        return "ParseResult{" +
                "cmd='" + cmd + '\'' +
                ", status='" + status + '\'' +
                ", value='" + value + '\'' +
                ", strValue='" + strValue + '\'' +
                ", mSSID='" + ssid + '\'' +
                ", mPassPhrase='" + passPhrase + '\'' +
                ", mSN='" + sn + '\'' +
                ", mMacAddr='" + macAddr + '\'' +
                '}';
    }
}
