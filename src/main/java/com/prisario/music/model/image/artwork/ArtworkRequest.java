package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Base of the artwork-lookup request. Subclasses must call super in writeToParcel and in their
 * Parcel constructor so that the enabled byte is read back in the same order it was written.
 */
public abstract class ArtworkRequest implements Parcelable {
    private boolean enabled = true;

    public ArtworkRequest() {
    }

    public static ArtworkRequest forMusic(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest create(Music music) {
        return forMusic(music);
    }

    public static ArtworkRequest forMusicSet(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet);
    }

    public abstract String getPath();

    public abstract String getTitle();

    /**
     * The artwork the track or set has now, or null.
     */
    public abstract String getArtworkPath();

    /**
     * The text the web image search looks for.
     */
    public String getSearchKey() {
        return getTitle();
    }

    /**
     * Whether a new artwork is written at once; a disabled request is queued on the player.
     */
    public boolean isDirectUpdate() {
        return getEnabled();
    }

    // 0: single music, 1: music set
    public abstract int getType();

    @Override
    public final int describeContents() {
        return 0;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean isMusic() {
        return getType() == 0;
    }

    public boolean isMusicSet() {
        return getType() == 1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is stored as one byte, 1 or 0.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    public ArtworkRequest(Parcel in) {
        this.enabled = in.readByte() != 0;
    }
}
