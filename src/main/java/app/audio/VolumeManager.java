/*
 * Reads and sets the music stream volume through AudioManager, and tells listeners about volume
 * changes by watching system settings. Playback holds the audio focus only while simultaneous play
 * is off. requestFocus and reset take and give back the focus. onAudioFocusChange tracks hasFocus
 * and resumeOnGain, so that a short loss that paused playing music starts it again on the next
 * gain. The volume observer is registered only while at least one listener is present.
 */
package app.audio;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.core.MusicPreferences;
import util.AppContext;

/**
 * The music stream volume and the audio focus. Listeners hear of volume changes made anywhere
 * (keys, other apps). Unless simultaneous play is on, playback holds the audio focus: a short
 * loss pauses and playback resumes when the focus comes back, a full loss pauses for good.
 */
public class VolumeManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Called on the main thread with no arguments, so a listener reads getVolume or getVolumeRatio
     * itself.
     */
    public interface VolumeListener {
        void onVolumeChanged();
    }

    private static VolumeManager instance;
    private final AudioManager audioManager;
    private final List<VolumeListener> listeners = new ArrayList<>();
    /**
     * Watches all of Settings.System, descendants included, so any system setting change can call
     * the listeners, not only a volume change. The list is copied first so that a listener may
     * remove itself during the callback.
     */
    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            for (VolumeListener listener : new ArrayList<>(listeners)) {
                listener.onVolumeChanged();
            }
        }
    };
    /**
     * True only after a granted request or a GAIN callback; requestFocus does nothing while it is
     * set.
     */
    private boolean hasFocus;
    /**
     * Set only by a short loss while music plays; cleared by requestFocus, reset, a full loss, or
     * the gain that acts on it.
     */
    private boolean resumeOnGain;

    private VolumeManager() {
        audioManager = (AudioManager) AppContext.get().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public float getVolumeRatio() {
        // For example, volume 7 of a maximum of 15 gives about 0.467.
        return (float) getVolume() / getMaxVolume();
    }

    public void setVolumeRatio(float ratio) {
        // Rounds to the nearest step: a ratio of 0.5 with a maximum of 15 gives 7.5, which becomes
        // 8.
        setVolume(Math.round(ratio * getMaxVolume()));
    }

    public void addVolumeListener(VolumeListener listener) {
        // The check runs before the add, so the observer is registered when the first listener
        // arrives; repeated adds of the same listener are ignored.
        if (listeners.isEmpty()) {
            AppContext.get().getContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeVolumeListener(VolumeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            AppContext.get().getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        }
    }

    private boolean isSimultaneousPlay() {
        return MusicPreferences.getInstance().getBoolean("preference_simultaneous_play", false);
    }

    /** Playing along with other apps leaves the focus to them. */
    public void setSimultaneousPlay(boolean simultaneous) {
        MusicPreferences.getInstance().putBoolean("preference_simultaneous_play", simultaneous);
        // Turning simultaneous play on gives the focus up; turning it off takes the focus at once
        // if music is already playing.
        if (simultaneous) {
            reset();
        } else if (AudioController.getInstance().isPlaying()) {
            requestFocus();
        }
    }

    /** Called when playback starts. */
    public void requestFocus() {
        // Cleared first, so a start after a short loss cancels the pending automatic resume.
        resumeOnGain = false;
        if (hasFocus || isSimultaneousPlay()) return;
        // A denied request leaves hasFocus false, so the next call asks again.
        hasFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Gives the focus back (playback stopped). */
    public void reset() {
        resumeOnGain = false;
        if (hasFocus) {
            audioManager.abandonAudioFocus(this);
            hasFocus = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            hasFocus = true;
            if (resumeOnGain) {
                resumeOnGain = false;
                // Resumes after a 500 ms delay rather than at the moment the focus returns.
                controller.postPlayDelayed(500);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasFocus = false;
            resumeOnGain = false;
            controller.pause();
        } else if (controller.isPlaying()) {
            // a call or another short sound: pause now and go on afterwards
            controller.pauseWithoutSlide();
            resumeOnGain = true;
        }
    }
}
