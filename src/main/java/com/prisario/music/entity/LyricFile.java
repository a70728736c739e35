/*
 * Holds a lyric file's name and path and lets them pass between components as a Parcelable.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lyric file on the device: its file name and full path.
 */
public class LyricFile implements Parcelable {
    private String name;
    private String path;

    /**
     * Both fields stay null until the setters are called.
     */
    public LyricFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them; changing one order without
        // the other swaps name and path.
        dest.writeString(name);
        dest.writeString(path);
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
