/*
 * Holds the stored data of one track, copies it and carries it through Parcels. Identity rests on
 * the id alone: equals and hashCode look only at the id, so two objects with the same id count as
 * the same track even when other fields differ. The copy constructor copies every field through
 * updateFrom plus the id. The Parcel writer and reader each list the same fields on their own, so
 * a new field must be added to updateFrom and to both Parcel methods.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.audio.AudioController;

/**
 * One track of the library, a row of musictbl. The id is the MediaStore audio id for tracks the
 * scan read from the media store; tracks the app added itself (audio clips, files read straight
 * from a folder) carry negative ids, and -1 marks the empty track.
 */
public class Music implements Parcelable {
    /** status: removed from the library by the user, listed in the deleted set (-15). */
    public static final int STATUS_DELETED = 0;
    /** status: a normal library track. */
    public static final int STATUS_NORMAL = 1;
    /** status: the source file was deleted too. */
    public static final int STATUS_FILE_DELETED = 2;

    /**
     * Starts at -1, the empty-track marker, so a track from the no-argument constructor counts as
     * invalid until an id is set.
     */
    private int id = -1;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genre;
    private int year;
    private int trackNumber;
    private int duration;
    private long size;
    private String path;
    private long date;
    private String lyricPath;
    private int lyricOffset;
    private String albumArt;
    private int status = STATUS_NORMAL;
    private long statusTime;
    private int favorite;
    private int count;
    /**
     * Both rates start at -1; updateFrom and the Parcel pass the value through unchanged, so an
     * unread rate stays -1 in copies.
     */
    private int bitRate = -1;
    private int sampleRate = -1;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    protected Music(Music source) {
        // updateFrom leaves the id alone, so it is copied on the next line; the result is a new
        // object that equals the source, because equality uses only the id.
        updateFrom(source);
        this.id = source.id;
    }

    /** The empty track, shown when nothing is queued. */
    public static Music createEmpty() {
        Music music = new Music(-1);
        // The strings are empty rather than null here, unlike a track made with new Music(-1),
        // whose strings stay null.
        music.title = "";
        music.artist = "";
        music.album = "";
        return music;
    }

    /**
     * Like getEmptyMusic and newInstance, each call builds a new empty track, so a caller may
     * change the result without affecting others.
     */
    public static Music empty() {
        return createEmpty();
    }

    public static Music getEmptyMusic() {
        return createEmpty();
    }

    public static Music newInstance() {
        return createEmpty();
    }

    /**
     * The track the player holds now, or null when it holds none.
     */
    public static Music getDefault() {
        Music music = AudioController.getInstance().getCurrentMusic();
        // Gives null both when the player returns null and when it holds the empty track (id -1).
        return music != null && music.isValid() ? music : null;
    }

    public Music copy() {
        return new Music(this);
    }

    public Music copyForNext() {
        // Identical to copy().
        return copy();
    }

    /**
     * Takes every stored field of the source but the id.
     */
    public void updateFrom(Music source) {
        // Status, favourite state and play count are copied too, so refreshing an entry from
        // another track replaces them as well.
        title = source.title;
        artist = source.artist;
        album = source.album;
        albumId = source.albumId;
        genre = source.genre;
        year = source.year;
        trackNumber = source.trackNumber;
        duration = source.duration;
        size = source.size;
        path = source.path;
        date = source.date;
        lyricPath = source.lyricPath;
        lyricOffset = source.lyricOffset;
        albumArt = source.albumArt;
        status = source.status;
        statusTime = source.statusTime;
        favorite = source.favorite;
        count = source.count;
        bitRate = source.bitRate;
        sampleRate = source.sampleRate;
    }

    public boolean exists() {
        // False for a null path; otherwise it checks the file system on every call.
        return path != null && new File(path).exists();
    }

    public boolean isValid() {
        // Only -1 is invalid; the negative ids of tracks the app added itself still count as
        // valid.
        return id != -1;
    }

    public boolean isSeekable() {
        // A valid track with duration 0 (unknown length) gives false.
        return id != -1 && duration > 0;
    }

    public boolean isFromMediaStore() {
        // Only positive ids: the app's own tracks (negative), the empty track (-1) and id 0 all
        // give false.
        return id > 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return getTitle();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** When the track came into the library, in milliseconds. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Stores into the same date field as setDate.
     */
    public void setDateModified(long date) {
        setDate(date);
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /** Lyric shift in milliseconds. */
    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    /** Path of the artwork the user picked for this track, or null. */
    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Alias of getStatus; the deleted state is just STATUS_DELETED in the same field.
     */
    public int getDeleteStatus() {
        return getStatus();
    }

    public void setDeleteStatus(int status) {
        setStatus(status);
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    /**
     * Stores into statusTime.
     */
    public void setDeleteTime(long time) {
        setStatusTime(time);
    }

    public boolean isFavorite() {
        // Only the value 1 counts; setFavoriteState can store other numbers, which read back here
        // as false.
        return favorite == 1;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    /** 1 marks the track as one of the favourites (set 1). */
    public void setFavoriteState(int state) {
        this.favorite = state;
    }

    public void setType(int type) {
        // setType and setSetId both store into the favourite field, through setFavoriteState.
        setFavoriteState(type);
    }

    public void setSetId(int setId) {
        setFavoriteState(setId);
    }

    /** How often the track was played. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Bit rate in kbps, -1 until read from the file. */
    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /** Sample rate in Hz, -1 until read from the file. */
    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Music)) return false;
        // Any other fields are ignored: two empty tracks (id -1) are equal, and so is a stale copy
        // of a track and its updated row.
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so it stays consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        return "Music{" + id + ", " + title + ", " + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order Music(Parcel) reads them; the four longs (albumId,
        // size, date, statusTime) must sit in the same places on both sides.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(trackNumber);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(date);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeString(albumArt);
        dest.writeInt(status);
        dest.writeLong(statusTime);
        dest.writeInt(favorite);
        dest.writeInt(count);
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
    }

    protected Music(Parcel in) {
        // A mismatch with writeToParcel shifts every later field, and a long read as an int
        // misaligns the rest of the Parcel.
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        genre = in.readString();
        year = in.readInt();
        trackNumber = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        path = in.readString();
        date = in.readLong();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        albumArt = in.readString();
        status = in.readInt();
        statusTime = in.readLong();
        favorite = in.readInt();
        count = in.readInt();
        bitRate = in.readInt();
        sampleRate = in.readInt();
    }

    /**
     * Lets a Music be rebuilt from a Parcel, for example when it is passed in an Intent or Bundle.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
