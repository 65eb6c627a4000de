/*
 * Describes one media file or date header as public fields that loaders and callers write
 * directly, and lets it cross Android component boundaries as a Parcelable. writeToParcel writes
 * the carried fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR calls that constructor and builds arrays on request.
 */
package com.garvevel.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * File Model
 *
 */
public class MediaFile implements Parcelable {
    /**
     * Plain data holder whose fields are public and written directly by the loaders. Only some
     * fields survive parceling: fileName and the time values are carried, but state, flagged,
     * hasGps and gpsPath are not written and come back at their defaults.
     */
    public String name;
    public String fileName;
    public String path;
    public String folderPath;

    public String date;
    public String time;
    public String duration;
    public String resolution;
    public float size;

    public String format;
    public int position;
    /**
     * -1 until a loader sets it; the loaders use 0 for local videos, 1 for photos, 2 for urgent
     * videos and 5 for date headers.
     */
    public int flag = -1;
    public int state = 0;

    public boolean flagged = false;
    public boolean locked = false;
    public boolean selected = false;
    public boolean isToday = false;
    public boolean hasGps = false;
    public String gpsPath;
    /**
     * Parceled along with the other fields, so the bitmap's data travels inside the parcel; null
     * when no thumbnail has been set.
     */
    public Bitmap thumbnail = null;
    public int tag = 0;

    public MediaFile() {
    }

    protected MediaFile(Parcel parcel) {
        // Reading order must match writeToParcel
        name = parcel.readString();
        fileName = parcel.readString();
        path = parcel.readString();
        folderPath = parcel.readString();
        date = parcel.readString();
        time = parcel.readString();
        duration = parcel.readString();
        resolution = parcel.readString();
        size = parcel.readFloat();
        format = parcel.readString();
        position = parcel.readInt();
        flag = parcel.readInt();
        locked = parcel.readByte() != 0;
        selected = parcel.readByte() != 0;
        isToday = parcel.readByte() != 0;
        thumbnail = parcel.readParcelable(Bitmap.class.getClassLoader());
        tag = parcel.readInt();
    }

    /**
     * Used by Android to rebuild items, and arrays of items, from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte;
        // a new carried field must be added both here and in the constructor at the same position.
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(duration);
        dest.writeString(resolution);
        dest.writeFloat(size);
        dest.writeString(format);
        dest.writeInt(position);
        dest.writeInt(flag);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isToday ? 1 : 0));
        dest.writeParcelable(thumbnail, flags);
        dest.writeInt(tag);
    }

    @Override
    public String toString() {
        // Leaves out fileName, format, isToday, thumbnail, tag and the fields that are not
        // parceled.
        return "MediaFile{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", fPath='" + folderPath + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", duration='" + duration + '\'' +
                ", resolution='" + resolution + '\'' +
                ", size=" + size +
                ", position=" + position +
                ", flag=" + flag +
                ", lock=" + locked +
                ", select=" + selected +
                '}';
    }
}
