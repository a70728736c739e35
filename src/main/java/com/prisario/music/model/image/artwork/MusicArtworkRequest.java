/*
 * Wraps one Music track as an artwork request, taking the path and current artwork from the track
 * and building its search title from the track's title and artist. It is parcelled after the base
 * class's enabled flag.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;

public class MusicArtworkRequest extends ArtworkRequest {
    public static final Parcelable.Creator<MusicArtworkRequest> CREATOR = new Parcelable.Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel source) {
            return new MusicArtworkRequest(source);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };

    private final Music music;

    public MusicArtworkRequest(Music music) {
        this.music = music;
    }

    @Override
    public String getTitle() {
        // A title "Song" by "Band" gives "Song Album cover Band", which getSearchKey passes on as
        // the search text.
        return music.getTitle() + " Album cover " + music.getArtist();
    }

    @Override
    public String getPath() {
        return music.getPath();
    }

    @Override
    public String getArtworkPath() {
        return music.getAlbumArt();
    }

    @Override
    public int getType() {
        return 0;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.music, flags);
    }

    public MusicArtworkRequest(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: the base class's enabled
        // byte first, then the music.
        super(in);
        this.music = in.readParcelable(Music.class.getClassLoader());
    }
}
