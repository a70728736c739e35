/*
 * Wraps a MusicSet as an artwork request, deriving its search title from the set's name and its
 * current artwork from the set's network album path. Two flags travel with the request:
 * customCover, also exposed as the apply-all choice, and useSetCover, which gates
 * supportsSetCover.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.MusicSet;

import java.io.File;

public class MusicSetArtworkRequest extends ArtworkRequest {
    public static final Parcelable.Creator<MusicSetArtworkRequest> CREATOR = new Parcelable.Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel source) {
            return new MusicSetArtworkRequest(source);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
    private final MusicSet musicSet;
    private boolean customCover;
    private boolean useSetCover;

    public MusicSetArtworkRequest(MusicSet musicSet) {
        this.useSetCover = true;
        this.musicSet = musicSet;
    }

    @Override
    public String getTitle() {
        StringBuilder sb = new StringBuilder();
        // id -6 is a folder set whose name holds its path
        if (this.musicSet.getId() == -6) {
            // For example, a folder named "/sdcard/Music/Rock" is searched as "Rock".
            sb.append(new File(this.musicSet.getName()).getName());
        } else {
            sb.append(this.musicSet.getName());
        }
        // Any other negative id gets " Album cover" appended, while non-negative ids keep the bare
        // name.
        if (this.musicSet.getId() != -6 && this.musicSet.getId() < 0) {
            sb.append(" Album cover");
        }
        return sb.toString();
    }

    @Override
    public String getPath() {
        return this.musicSet.getPath();
    }

    @Override
    public String getArtworkPath() {
        return this.musicSet.getAlbumNetPath();
    }

    @Override
    public int getType() {
        return 1;
    }

    public MusicSet getMusicSet() {
        return this.musicSet;
    }

    public boolean isCustomCover() {
        return this.customCover;
    }

    public boolean supportsSetCover() {
        // True only while useSetCover is on and the set's id is -5, -4 or -8.
        return this.useSetCover && (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8);
    }

    /**
     * Whether the set's artwork is given to each of its tracks too.
     */
    public boolean isApplyAll() {
        // The apply-all choice is stored in the customCover flag, so the two setters change the
        // same value.
        return isCustomCover();
    }

    public void setApplyAll(boolean applyAll) {
        setCustomCover(applyAll);
    }

    public boolean canApplyAll() {
        return supportsSetCover();
    }

    public void setCustomCover(boolean customCover) {
        this.customCover = customCover;
    }

    public void setUseSetCover(boolean useSetCover) {
        this.useSetCover = useSetCover;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the enabled flag and the set are written, so customCover and useSetCover are not
        // carried through a parcel.
        dest.writeParcelable(this.musicSet, flags);
    }

    public MusicSetArtworkRequest(Parcel in) {
        super(in);
        // After unparcelling, useSetCover is back to true and customCover is false, whatever they
        // were before.
        this.useSetCover = true;
        this.musicSet = (MusicSet) in.readParcelable(MusicSet.class.getClassLoader());
    }
}
