package effect;

import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.concurrent.Callable;

import equalizer.EffectManager;

/**
 * The audio effects of the player: equalizer, bass boost, virtualizer, reverb and loudness, plus
 * the left/right balance and the player's volume. The player hands over each new MediaPlayer; the effects are attached to
 * its audio session when playback runs (EffectManager.onProgress), and take their settings from
 * the EffectManager.
 */
public class SoundEffects {
    private final AudioEqualizer equalizer = new AudioEqualizer();
    private MediaPlayer player;
    private boolean attached;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;
    private LoudnessEnhancer loudness;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float volume = 1f;

    public AudioEqualizer getEqualizer() {
        return equalizer;
    }

    /** The player now plays through this MediaPlayer (null when it holds none). */
    public void setPlayer(MediaPlayer player) {
        if (this.player != player) {
            this.player = player;
            // A new MediaPlayer has its own audio session, so the next attachIfNeeded builds the
            // effects again.
            attached = false;
            // Carries the current fade and balance over to the new player at once.
            updateVolume();
        }
    }

    /**
     * Gives null when the device cannot create the effect; every later use checks for null.
     */
    private static <T extends AudioEffect> T create(Callable<T> factory) {
        try {
            return factory.call();
        } catch (Exception e) {
            // the device does not offer this effect
            return null;
        }
    }

    private static void release(AudioEffect effect) {
        if (effect != null) effect.release();
    }

    /** Attaches the effects to the current MediaPlayer's session, once per MediaPlayer. */
    public void attachIfNeeded() {
        if (attached || player == null) return;
        // Marked before the effects are built, so later progress calls never rebuild them for the
        // same player, even if building fails.
        attached = true;
        // Effects of the previous session are released before new ones are made for this session.
        releaseEffects();
        final int session = player.getAudioSessionId();
        equalizer.attach(session);
        bassBoost = create(() -> new BassBoost(0, session));
        virtualizer = create(() -> new Virtualizer(0, session));
        loudness = create(() -> new LoudnessEnhancer(session));
        // Session 0 makes the reverb an auxiliary effect, which the player feeds through
        // attachAuxEffect. A send level of 1 sends the full signal.
        reverb = create(() -> new PresetReverb(0, 0));
        if (reverb != null) {
            player.attachAuxEffect(reverb.getId());
            player.setAuxEffectSendLevel(1f);
        }
        apply();
    }

    private void releaseEffects() {
        equalizer.release();
        release(bassBoost);
        release(virtualizer);
        release(loudness);
        release(reverb);
        bassBoost = null;
        virtualizer = null;
        loudness = null;
        reverb = null;
    }

    /** Pushes the EffectManager's settings into the effects. */
    public void apply() {
        EffectManager manager = EffectManager.getInstance();
        equalizer.setBands(manager.isEqualizerEnabled(), manager.getEqualizerState().getLevels());
        int bass = manager.getAppliedBass();
        if (bassBoost != null) {
            // Strengths run from 0 to 1000; each effect is enabled only when its value is above 0.
            bassBoost.setStrength((short) bass);
            bassBoost.setEnabled(bass > 0);
        }
        int virtual = manager.getAppliedVirtualizer();
        if (virtualizer != null) {
            virtualizer.setStrength((short) virtual);
            virtualizer.setEnabled(virtual > 0);
        }
        int preset = manager.getAppliedReverb();
        if (reverb != null) {
            reverb.setPreset((short) preset);
            reverb.setEnabled(preset > 0);
        }
        int gain = manager.getAppliedLoudness();
        if (loudness != null) {
            loudness.setTargetGain(gain);
            loudness.setEnabled(gain > 0);
        }
        boolean balance = manager.isBalanceEnabled();
        // With the balance off, both channels play at full volume.
        leftVolume = balance ? manager.getLeftBalance() : 1f;
        rightVolume = balance ? manager.getRightBalance() : 1f;
        updateVolume();
    }

    /** The player's own volume (fades), applied together with the balance. */
    public void setVolume(float volume) {
        this.volume = volume;
        updateVolume();
    }

    private void updateVolume() {
        if (player != null) {
            // Example: a fade of 0.5 with a left balance of 0.6 and a right balance of 1 gives 0.3
            // left and 0.5 right.
            player.setVolume(volume * leftVolume, volume * rightVolume);
        }
    }
}
