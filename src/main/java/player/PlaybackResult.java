package player;

import com.prisario.music.entity.Music;

/**
 * How playback of a track ended: completed, stopped or failed. Error codes: 1 the file does not
 * exist, 2 the format can't be played, 3 the media server died (the track is worth reloading),
 * 0 any other failure.
 */
public class PlaybackResult {
    /**
     * The values of type. COMPLETED is the one neither isError nor isStopped reports; any other
     * unknown value reads the same way.
     */
    static final int COMPLETED = 0;
    static final int STOPPED = 1;
    static final int ERROR = 2;

    private final Music music;
    private final int type;
    private final int errorCode;
    private final boolean autoNext;
    private final boolean delayed;

    /**
     * Package-private, so results are built only inside package player. errorCode is stored
     * whatever the type.
     */
    PlaybackResult(Music music, int type, int errorCode, boolean autoNext, boolean delayed) {
        this.music = music;
        this.type = type;
        this.errorCode = errorCode;
        this.autoNext = autoNext;
        this.delayed = delayed;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isError() {
        return type == ERROR;
    }

    public boolean isStopped() {
        return type == STOPPED;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** True when the track was meant to play, so playback should go on with another track. */
    public boolean isAutoNext() {
        return autoNext;
    }

    /** True when the next track should wait a moment (playback is not gapless). */
    public boolean isDelayed() {
        return delayed;
    }

    @Override
    public String toString() {
        return "PlaybackResult{type=" + type + ", errorCode=" + errorCode + ", autoNext=" + autoNext
                + ", delayed=" + delayed + ", music=" + music + "}";
    }
}
