package player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.audio.VolumeManager;
import app.core.MediaDataSource;
import app.core.MusicPreferences;
import app.event.MusicEvent;
import effect.AudioEqualizer;
import effect.SoundEffects;
import params.PlaybackParams;
import util.FlagUtil;
import util.ResultCallback;

/**
 * Plays one track at a time on an android.media.MediaPlayer, on the main thread. load() takes
 * flags: 1 play when ready, 2 a track picked by the user (plays too), 4 start at the beginning
 * (otherwise reloading the loaded track keeps its position), 8 stay paused, 16 a restored
 * session (its failure is not reported). Options (saved preferences): volume fade on pause and
 * resume, gapless playback (no pause before the next track), cross-fade into the next track over
 * the fade duration.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final int FLAG_PLAY = 1;
    public static final int FLAG_PICKED = 2;
    public static final int FLAG_FROM_START = 4;
    public static final int FLAG_PAUSE = 8;
    public static final int FLAG_RESTORE = 16;
    /**
     * Length in ms of the volume fade on resume, pause and stop.
     */
    private static final int FADE_TIME = 400;
    /**
     * Progress is reported every 500 ms while playing, about twice a second.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private interface VolumeTarget {
        void setVolume(float volume);
    }

    /** Moves a volume from one value to another over a time, then runs end. */
    private class Fade implements Runnable {
        private final VolumeTarget target;
        private final float from;
        private final float to;
        private final int duration;
        private final Runnable end;
        private final long start = SystemClock.elapsedRealtime();

        Fade(VolumeTarget target, float from, float to, int duration, Runnable end) {
            this.target = target;
            this.from = from;
            this.to = to;
            this.duration = duration;
            this.end = end;
        }

        @Override
        public void run() {
            // The volume follows elapsed time, so late posts do not lengthen the fade. With a
            // duration of 400, after 100 ms t is 0.25.
            float t = Math.min(1f, (SystemClock.elapsedRealtime() - start) / (float) duration);
            target.setVolume(from + (to - from) * t);
            if (t < 1f) {
                // Steps about every 50 ms; end runs once, on the step that reaches t = 1.
                handler.postDelayed(this, 50);
            } else if (end != null) {
                end.run();
            }
        }
    }

    /**
     * All posted work, fades and progress ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SoundEffects soundEffects = new SoundEffects();
    private final Runnable progressTask = this::onTick;
    private PlaybackListener listener;
    private MediaPlayer mediaPlayer;
    private Music music;
    private int flags;
    private boolean prepared;
    private boolean playing;
    /**
     * The position to seek to once prepared, and the one reported until then.
     */
    private int pendingPosition;
    private int playTime;
    /**
     * 0 means the play clock is stopped; playTime holds the time counted so far.
     */
    private long playStart;
    private float volume = 1f;
    private Fade fade;
    /**
     * The fade-in length crossFade set for the next start. startPlayback uses it once, and fail
     * clears it.
     */
    private int crossFadeIn;
    /**
     * Whether the cross-fade was already asked for this track; load clears it, so each track asks
     * at most once.
     */
    private boolean crossFading;
    private float speed;
    private float pitch;

    public MusicPlayer() {
        speed = MusicPreferences.getInstance().getPlaySpeed();
        pitch = MusicPreferences.getInstance().getPlayPitch();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    // ---- options ----

    private boolean isVolumeFade() {
        return MusicPreferences.getInstance().isVolumeFade();
    }

    private int getFadeDuration() {
        // 6000 ms unless set.
        return MusicPreferences.getInstance().getInt("fade_duration", 6000);
    }

    private boolean isGapless() {
        return MusicPreferences.getInstance().getBoolean("preference_gapless_playback", false);
    }

    private boolean isCrossFade() {
        return MusicPreferences.getInstance().getBoolean("preference_cross_fade", false);
    }

    public void setVolumeFade(boolean fade) {
        MusicPreferences.getInstance().setVolumeFade(fade);
    }

    /** Cross-fade length in ms. */
    public void setFadeDuration(int duration) {
        MusicPreferences.getInstance().putInt("fade_duration", duration);
    }

    public void setGapless(boolean gapless) {
        MusicPreferences.getInstance().putBoolean("preference_gapless_playback", gapless);
    }

    public void setCrossFade(boolean crossFade) {
        MusicPreferences.getInstance().putBoolean("preference_cross_fade", crossFade);
    }

    // ---- state ----

    public Music getMusic() {
        return music;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** True while playing, and while a track that is to play gets ready. */
    public boolean isPlaying() {
        return playing;
    }

    public int getPosition() {
        // Before the player is ready, this is the pending position.
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    private int getDuration() {
        return prepared ? mediaPlayer.getDuration() : music != null ? music.getDuration() : 0;
    }

    /** How long the current track has been playing, in ms. */
    public int getPlayTime() {
        // For example, 30000 ms counted before plus 2000 ms since the last start gives 32000.
        return playTime + (playStart > 0 ? (int) (SystemClock.elapsedRealtime() - playStart) : 0);
    }

    public SoundEffects getSoundEffects() {
        return soundEffects;
    }

    private void setPlayingState(boolean playing) {
        // The listener hears only real changes.
        if (this.playing != playing) {
            this.playing = playing;
            listener.onPlayStateChanged(playing);
        }
    }

    private void setVolume(float volume) {
        this.volume = volume;
        soundEffects.setVolume(volume);
    }

    private void fadeTo(float to, int duration, Runnable end) {
        // One fade at a time: a new fade cancels the running one and starts from the current
        // volume.
        if (fade != null) handler.removeCallbacks(fade);
        fade = new Fade(this::setVolume, volume, to, duration, end);
        fade.run();
    }

    private void stopClock() {
        // Stops the progress ticks and adds the running time into playTime.
        handler.removeCallbacks(progressTask);
        if (playStart > 0) {
            playTime += (int) (SystemClock.elapsedRealtime() - playStart);
            playStart = 0;
        }
    }

    // ---- loading ----

    public void load(Music music, int flags) {
        boolean fromStart = FlagUtil.hasFlag(flags, FLAG_FROM_START);
        // Reload means the same track again without FLAG_FROM_START; a null track never counts.
        boolean reload = music != null && music.equals(this.music) && !fromStart;
        // Read before releasePlayer, since the position comes from the player while it is
        // prepared.
        pendingPosition = reload ? getPosition() : 0;
        stopClock();
        if (!reload) {
            if (this.music != null && this.music.isValid()) {
                // The listener hears about the track being left, while this.music still holds it,
                // and only when it is valid.
                listener.onMusicUpdate(this.music);
            }
            playTime = 0;
        }
        releasePlayer();
        this.music = music;
        this.flags = flags;
        // Each loaded track may start its own cross-fade.
        crossFading = false;
        // FLAG_PAUSE wins: flags 1 | 8 load the track paused.
        boolean play = !FlagUtil.hasFlag(flags, FLAG_PAUSE)
                && (FlagUtil.hasFlag(flags, FLAG_PLAY) || FlagUtil.hasFlag(flags, FLAG_PICKED));
        open(play);
    }

    private void open(boolean play) {
        prepared = false;
        // No track or no path: nothing is opened and no failure is reported.
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            setPlayingState(false);
            return;
        }
        // Tracks given by a URI skip the file check; a missing file fails with code 1.
        if (!IntentUtils.isUriMusic(music) && !new File(music.getPath()).exists()) {
            fail(1, play);
            return;
        }
        // Set before preparing so isPlaying is true while loading and onPrepared knows to start.
        setPlayingState(play);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        soundEffects.setPlayer(mediaPlayer);
        try {
            MediaDataSource.setPlayerSource(mediaPlayer, music);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Code 2 covers a source that can't be set or a prepare that can't start.
            fail(2, play);
        }
    }

    private void releasePlayer() {
        if (fade != null) {
            handler.removeCallbacks(fade);
            fade = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        soundEffects.setPlayer(null);
        prepared = false;
    }

    /**
     * The track can't play. The failure is reported after the current call returns, with
     * autoNext set when the track was meant to play.
     */
    private void fail(int errorCode, final boolean autoNext) {
        releasePlayer();
        crossFadeIn = 0;
        // Taken before the post, so the report names this track even if another loads first.
        final Music failed = music;
        setPlayingState(false);
        // A failed restored session is not reported, so nothing moves on to another track.
        if (!FlagUtil.hasFlag(flags, FLAG_RESTORE)) {
            handler.post(() -> listener.onPlaybackCompleted(
                    new PlaybackResult(failed, PlaybackResult.ERROR, errorCode, autoNext, false)));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from a player already let go are ignored, as with the player crossFade fades
        // out.
        if (mp != mediaPlayer) return;
        prepared = true;
        if (pendingPosition > 0) {
            mp.seekTo(pendingPosition);
        }
        listener.onPlayProgress(pendingPosition, mp.getDuration());
        if (music != null && music.getDuration() != mp.getDuration()) {
            // the library's duration was wrong: the screens showing the track take the real one
            music.setDuration(mp.getDuration());
            AudioController.getInstance().dispatchEvent(new MusicEvent(music));
        }
        // Starts only if play is still wanted: a pause during loading leaves the track ready and
        // paused.
        if (playing) {
            startPlayback();
        }
    }

    private void startPlayback() {
        VolumeManager.getInstance().requestFocus();
        // A pending cross-fade length wins over the volume fade; otherwise 400 ms, or none when
        // volume fade is off.
        int fadeIn = crossFadeIn > 0 ? crossFadeIn : isVolumeFade() ? FADE_TIME : 0;
        crossFadeIn = 0;
        if (fade != null) handler.removeCallbacks(fade);
        // Starts silent when fading in, so the fade begins at zero.
        setVolume(fadeIn > 0 ? 0f : 1f);
        mediaPlayer.start();
        // After start, since speed and pitch are set only on a playing player.
        applySpeedAndPitch();
        playStart = SystemClock.elapsedRealtime();
        // Removed first so only one tick chain runs.
        handler.removeCallbacks(progressTask);
        onTick();
        if (fadeIn > 0) {
            fadeTo(1f, fadeIn, null);
        }
    }

    /** Reports the position while playing, and starts a cross-fade near the end of the track. */
    private void onTick() {
        if (!playing || !prepared) return;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        listener.onPlayProgress(position, duration);
        int fadeDuration = getFadeDuration();
        // With the default 6000 ms fade, the track must be longer than 12000 ms. A 180000 ms track
        // starts the cross-fade at 174000 ms.
        if (!crossFading && isCrossFade() && duration > fadeDuration * 2 && duration - position <= fadeDuration) {
            crossFading = true;
            AudioController.getInstance().crossFadeToNext(null);
        }
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        stopClock();
        listener.onPlayProgress(mp.getDuration(), mp.getDuration());
        // Completion always asks to go on to the next track; the last argument is true unless
        // gapless playback is on.
        listener.onPlaybackCompleted(new PlaybackResult(music, PlaybackResult.COMPLETED, 0, true, !isGapless()));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        if (mp != mediaPlayer) return true;
        int errorCode = 0;
        // Codes: 3 when the media server died, 2 for unsupported or malformed media, 0 otherwise.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            errorCode = 3;
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            errorCode = 2;
        }
        stopClock();
        // Moving on to the next track is asked only when this one was meant to play.
        fail(errorCode, playing);
        return true;
    }

    // ---- controls ----

    public void resume() {
        // Does nothing while loading; whether to play then is already set by load.
        if (!prepared || playing) return;
        setPlayingState(true);
        startPlayback();
    }

    /** Pauses, fading out first when volume fade is on. */
    public void pause() {
        pause(isVolumeFade());
    }

    public void pauseWithoutSlide() {
        pause(false);
    }

    private void pause(boolean fadeOut) {
        if (!playing) return;
        setPlayingState(false);
        stopClock();
        // Not ready yet: playing is now false, so onPrepared will not start it.
        if (!prepared) return;
        final MediaPlayer mp = mediaPlayer;
        Runnable pauseNow = () -> {
            // Pauses only if the same player is still loaded and was not resumed, since after a
            // fade-out this runs later.
            if (mp == mediaPlayer && !playing && mp.isPlaying()) mp.pause();
        };
        if (fadeOut) {
            fadeTo(0f, FADE_TIME, pauseNow);
        } else {
            pauseNow.run();
        }
    }

    /**
     * Stops and lets the track go (fading out first when fadeOut is set and it plays); the
     * listener gets a stopped result, then after runs.
     */
    public void stop(boolean fadeOut, final Runnable after) {
        boolean wasPlaying = playing;
        setPlayingState(false);
        stopClock();
        Runnable end = () -> {
            releasePlayer();
            pendingPosition = 0;
            listener.onPlaybackCompleted(new PlaybackResult(music, PlaybackResult.STOPPED, 0, false, false));
            if (after != null) after.run();
        };
        // Fades only when something is audible; otherwise it stops at once.
        if (fadeOut && wasPlaying && prepared) {
            fadeTo(0f, FADE_TIME, end);
        } else {
            end.run();
        }
    }

    /** Seeks to position (ms); play starts playback after the seek. */
    public void seekTo(int position, boolean play) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        } else {
            // Applied by onPrepared.
            pendingPosition = position;
        }
        listener.onPlayProgress(position, getDuration());
        if (play) resume();
    }

    /** Reloads the given track if it is the loaded one (its file changed), keeping position and state. */
    public void refresh(Music music) {
        if (music.equals(this.music)) {
            // The same track without FLAG_FROM_START reloads at its current position, playing or
            // paused as before.
            load(music, playing ? FLAG_PLAY : FLAG_PAUSE);
        }
    }

    /** Opens the loaded track again and plays it from position. */
    public void restartFrom(int position) {
        stopClock();
        releasePlayer();
        // Set after releasePlayer, since the player is gone and getPosition now returns this
        // value.
        pendingPosition = position;
        open(true);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Fades the loaded track out while the next one fades in, over the fade duration; done runs
     * when the fade is over. With no next track the loaded one plays on to its end.
     */
    public void crossFade(Music next, Runnable done) {
        if (next == null) return;
        final MediaPlayer old = mediaPlayer;
        if (old != null) {
            final float from = volume;
            // Detached before load so releasePlayer leaves it alone. The old player fades out and
            // is released when its own fade ends.
            mediaPlayer = null;
            // The old player's fade is not kept in fade, so later fades and releases don't cancel
            // it.
            if (fade != null) handler.removeCallbacks(fade);
            new Fade(v -> old.setVolume(v, v), from, 0f, getFadeDuration(), old::release).run();
        }
        // Set before load; the next startPlayback fades in over this length instead of the volume
        // fade.
        crossFadeIn = getFadeDuration();
        load(next, FLAG_PLAY | FLAG_FROM_START);
        if (done != null) {
            // Timed from now, not from when the next track actually starts playing.
            handler.postDelayed(done, crossFadeIn);
        }
    }

    // ---- speed, pitch, effects ----

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeedAndPitch();
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        applySpeedAndPitch();
    }

    /** Sets speed and pitch together; save stores them for the next start. */
    public void setPlaybackParams(PlaybackParams params, boolean save) {
        this.speed = params.getSpeed();
        this.pitch = params.getPitch();
        applySpeedAndPitch();
        if (save) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
    }

    /**
     * Runs the callback against the player's equalizer; the equalizer is applied again when the
     * callback changed it or when force is set.
     */
    public void setPlaybackParams(ResultCallback callback, boolean force) {
        AudioEqualizer equalizer = soundEffects.getEqualizer();
        // The callback returns whether it changed the equalizer.
        if (callback.onResult(equalizer) || force) {
            equalizer.apply();
        }
    }

    /** Speed and pitch are set on a playing MediaPlayer only, since setting them starts playback. */
    private void applySpeedAndPitch() {
        // Needs Android 6.0; otherwise the values are kept and applied at the next start of
        // playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && prepared && playing) {
            mediaPlayer.setPlaybackParams(new android.media.PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
    }
}
