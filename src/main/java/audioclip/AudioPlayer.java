package audioclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import app.core.MediaDataSource;
import util.AppConfig;

/**
 * Preview player of the audio cutter: plays the track between a start and an end marker and
 * reports the position every 50 ms while playing. Reaching the end marker (or the track's end)
 * is reported; the listener decides what follows.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    /** How far rewind and fast forward jump, in milliseconds. */
    private static final int SEEK_STEP = 1000;

    public interface Listener {
        void onPlayStateChanged(boolean isPlaying);

        /** @param reachedEnd the end marker or the end of the track was reached */
        void onPlaybackFinished(boolean reachedEnd);

        void onProgressChanged(int progressMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean ready;
    private Listener listener;
    private int startMarker;
    /**
     * Until an end marker is set, MAX_VALUE lets playback run to the track's own end.
     */
    private int endMarker = Integer.MAX_VALUE;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task ends itself once playback stops, so a pause or release that misses
            // removeCallbacks still halts it.
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // Without a listener the task keeps rescheduling but reports nothing.
            if (listener != null) {
                listener.onProgressChanged(position);
                // Playback is not paused here: while at or past the end marker, the listener hears
                // onPlaybackFinished on every 50 ms tick until it pauses or seeks.
                if (position >= endMarker) {
                    listener.onPlaybackFinished(true);
                }
            }
            handler.postDelayed(this, 50);
        }
    };

    /**
     * A failed source or prepare leaves ready false; every method then does nothing or returns 0
     * or -1, and release still frees the player.
     */
    public AudioPlayer(Music music) {
        player = new MediaPlayer();
        try {
            MediaDataSource.setPlayerSource(player, music);
            // prepare is synchronous and blocks until the source is ready.
            player.prepare();
            player.setOnCompletionListener(this);
            ready = true;
        } catch (Exception e) {
            AppConfig.logError("AudioPlayer", e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public int getDuration() {
        return ready ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return ready && player.isPlaying();
    }

    /** -1 when nothing is loaded. */
    public int getCurrentPosition() {
        return ready ? player.getCurrentPosition() : -1;
    }

    public void setStartMarker(int ms) {
        startMarker = ms;
    }

    public void setEndMarker(int ms) {
        endMarker = ms;
    }

    public void seekTo(int ms) {
        if (ready) {
            player.seekTo(ms);
            if (listener != null) {
                listener.onProgressChanged(ms);
            }
        }
    }

    /** Starts at the start marker unless the position is already inside the markers. */
    public void togglePlayback() {
        if (!ready) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = player.getCurrentPosition();
        // Outside the markers, for example after the end marker was reached, playback restarts at
        // the start marker.
        if (position < startMarker || position >= endMarker) {
            player.seekTo(startMarker);
        }
        player.start();
        // post, not postDelayed, so the first position report comes at once.
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
        }
    }

    /** Jumps back a step, not before the start marker. */
    public void rewind() {
        seekTo(Math.max(startMarker, getCurrentPosition() - SEEK_STEP));
    }

    /** Jumps on a step, not past the end marker or the track. */
    public void fastForward() {
        // Example: end marker 30000, duration 20000, position 19500 seeks to 20000.
        seekTo(Math.min(Math.min(endMarker, getDuration()), getCurrentPosition() + SEEK_STEP));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(false);
            listener.onPlaybackFinished(true);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        // ready goes false before the release, so isPlaying and the other checks stop touching the
        // player from here on.
        ready = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
