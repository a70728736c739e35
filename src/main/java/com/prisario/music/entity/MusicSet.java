package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A list of tracks. The id tells the kind of set:
 * 1 favourites, above 1 the user's playlists, -1 all tracks, -2 recent plays, -3 recently added,
 * -4 an artist, -5 an album, -6 a folder, -8 a genre, -9 the play queue, -11 most played,
 * -14 hidden folders, -15 deleted tracks, -16 the music directory, -18 hidden tracks.
 * Artist, album and genre sets are named after their artist, album or genre; folder sets carry the
 * folder path as name and path. An album set whose path holds an artist lists only that artist's
 * tracks of the album.
 */
public class MusicSet implements Parcelable {
    public static final int FAVORITE = 1;
    public static final int ALL = -1;
    public static final int RECENT_PLAY = -2;
    public static final int RECENT_ADD = -3;
    public static final int ARTIST = -4;
    public static final int ALBUM = -5;
    public static final int FOLDER = -6;
    public static final int GENRE = -8;
    public static final int QUEUE = -9;
    public static final int MOST_PLAY = -11;
    public static final int HIDDEN_FOLDERS = -14;
    public static final int DELETED = -15;
    public static final int DIRECTORY = -16;
    public static final int HIDDEN_MUSIC = -18;

    /**
     * 0 with the no-argument constructor, which is none of the kinds listed above, until setId is
     * called.
     */
    private int id;
    private String name;
    private String artist;
    private String description;
    private long albumId;
    private String albumNetPath;
    private int count;
    private int albumCount;
    private String path;
    /**
     * Text here, unlike the int status of Music.
     */
    private String status;
    private int position;

    public MusicSet() {
    }

    public MusicSet(int id) {
        // Only the kind is set; name, path and counts are left for the caller.
        this.id = id;
    }

    public MusicSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /** The set of all tracks. */
    public static MusicSet allMusic() {
        // The name stays null and the count 0 until they are set.
        return new MusicSet(ALL);
    }

    public static MusicSet createAllMusicSet() {
        return allMusic();
    }

    /** True for the sets named after an artist, album, folder or genre. */
    public boolean isCategory() {
        // Many sets of these kinds share one id, so the name tells them apart in equals and
        // hashCode.
        return id == ARTIST || id == ALBUM || id == FOLDER || id == GENRE;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        // The kind is the id itself.
        return getId();
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        setName(title);
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** MediaStore album id of an album set, for its embedded artwork. */
    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /** Path of the artwork chosen for the set (album_picture), or null. */
    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    /** Number of tracks. */
    public int getCount() {
        return count;
    }

    public int getMusicCount() {
        return getCount();
    }

    public int getSongCount() {
        return getCount();
    }

    public int getTrackCount() {
        return getCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMusicCount(int count) {
        setCount(count);
    }

    public void setSongCount(int count) {
        setCount(count);
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        return getPath();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Place of a playlist in the user's order, from 1. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets are the same set when their ids match; artist, album, folder and genre sets also need
     * the same name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicSet)) return false;
        MusicSet other = (MusicSet) o;
        // Other sets match on id alone, so a playlist stays the same set after a rename.
        if (id != other.id) return false;
        // For category sets, TextUtils.equals also counts two null names as equal.
        return !isCategory() || TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Follows equals: category sets mix in the name, e.g. artist set -4 named "A" gives 31 *
        // -4 + 65 = -59; a null name falls back to the id, as two null names are equal.
        return isCategory() && name != null ? 31 * id + name.hashCode() : id;
    }

    @Override
    public String toString() {
        return "MusicSet{" + id + ", " + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them; change both together.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(description);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(count);
        dest.writeInt(albumCount);
        dest.writeString(path);
        dest.writeString(status);
        dest.writeInt(position);
    }

    protected MusicSet(Parcel in) {
        // Same order as writeToParcel; a mismatch shifts every later field.
        id = in.readInt();
        name = in.readString();
        artist = in.readString();
        description = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        count = in.readInt();
        albumCount = in.readInt();
        path = in.readString();
        status = in.readString();
        position = in.readInt();
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
