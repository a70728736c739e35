package com.prisario.music.model.lrc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.prisario.music.entity.Music;
import com.prisario.music.prefs.Preferences;
import com.prisario.music.service.DeskLrcService;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.lyric.LyricCallback;
import app.lyric.LyricRequest;
import app.lyric.MusicHolder;
import desk.DeskLyricManager;
import dialog.MusicListener;
import r6.LyricQueue;
import skin.Theme;
import u5.LyricResult;
import util.MusicUtil;

/**
 * The desktop lyric's logic. It tells the service when a screen of the app starts or stops
 * (the window hides while one shows) and, while the window shows, follows the playing track:
 * loads its lyric and moves the window's line with the playback position.
 */
public class DeskLrcManager implements Application.ActivityLifecycleCallbacks, MusicListener, LyricCallback {

    /** The settings of the window, read from the preferences. */
    public static class Options {
        /** Text size in sp. */
        public int getTextSize() {
            return MusicPreferences.getInstance().getDeskLrcSize();
        }

        /** Colour of the line playing. */
        public int getColor() {
            return MusicPreferences.getInstance().getLyricColor();
        }

        public float getAlpha() {
            return MusicPreferences.getInstance().getDeskLrcAlpha();
        }

        /** A locked window takes no touches. */
        public boolean isLocked() {
            return MusicPreferences.getInstance().isDeskLrcLock();
        }

        public int getPosition(int def) {
            return MusicPreferences.getInstance().getDeskLrcPosition(def);
        }

        public void setPosition(int position) {
            MusicPreferences.getInstance().setDeskLrcPosition(position);
        }
    }

    /** What the window shows; the window attaches its lyric view while it is on screen. */
    public class State {
        private LrcView view;

        public boolean isShown() {
            return view != null;
        }

        /**
         * view is set before loading starts, because isEnabled and onRequestStart both need it.
         */
        void attach(LrcView lrcView) {
            view = lrcView;
            // The listener is added before the current track and position are read, then both are
            // applied at once instead of waiting for the next change.
            AudioController.getInstance().addListener(DeskLrcManager.this);
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
            onProgressUpdated(AudioController.getInstance().getPlayPosition());
            DeskLyricManager.getInstance().dispatchVisibleChanged(true);
        }

        void detach() {
            // hide calls detach even when nothing was attached. Returning here keeps the listener
            // removal and onStop from running twice.
            if (view == null) {
                return;
            }
            view = null;
            // With request null, a late onLyricLoaded no longer matches and leaves the gone view
            // alone. needsReload also turns true for the next attach.
            request = null;
            AudioController.getInstance().removeListener(DeskLrcManager.this);
            DeskLyricManager.getInstance().dispatchVisibleChanged(false);
            // While the desktop lyric stays on, only the window hides. When it is off, the owner
            // is told to stop.
            if (!Preferences.getInstance().isDeskLrcEnabled()) {
                listener.onStop();
            }
        }

        void close() {
            listener.onDismiss();
            DeskLyricManager.getInstance().dispatchSelect(false);
        }

        void moveTo(int position) {
            listener.onPositionChanged(position);
        }
    }

    private final Context context;
    private final LrcListener listener;
    private final State state = new State();
    private final Options options = new Options();
    private LyricRequest request;
    private int requestVersion;
    private Music music;

    public DeskLrcManager(Context context, LrcListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public Options getOptions() {
        return options;
    }

    // ---- screens of the app: the service starts from the application's count of started ones ----

    @Override
    public void onActivityStarted(Activity activity) {
        DeskLrcService.notifyActivityChanged(context, 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DeskLrcService.notifyActivityChanged(context, 0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // ---- playback, while the window shows ----

    @Override
    public void onMusicChanged(Music currentMusic) {
        // music is kept for its lyric offset. A null track leaves music null, and progress updates
        // then do nothing.
        music = currentMusic;
        LyricQueue.getInstance().load(new LyricRequest(currentMusic), 7, this);
    }

    @Override
    public void onProgressUpdated(int position) {
        if (state.view != null && music != null) {
            // The track's offset shifts the lyric clock: position 60000 with offset 500 shows the
            // line at 60500.
            state.view.setCurrentTime(position + music.getLyricOffset());
        }
    }

    /** A new lyric offset of the track shown moves the line at once. */
    @Override
    public void onSettingChanged(Object object) {
        // Only the track shown counts. Its holder's copy replaces music so that the new offset
        // applies from the current position.
        if (object instanceof MusicHolder && MusicUtil.isEqual(music, ((MusicHolder) object).getMusic())) {
            music = ((MusicHolder) object).getMusic();
            onProgressUpdated(AudioController.getInstance().getPlayPosition());
        }
    }

    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    // ---- lyric loading ----

    @Override
    public boolean isEnabled(Context context) {
        // Lyrics load only while the window shows.
        return state.view != null;
    }

    @Override
    public boolean needsReload(LyricRequest request) {
        // A reload is needed for a different request, or when this request's lyric was written
        // again since it started (its version changed).
        return !request.equals(this.request) || requestVersion != LyricQueue.getInstance().getVersion(request);
    }

    @Override
    public void onRequestStart(LyricRequest request) {
        // The request and its version are kept so results of an older request can be told apart
        // and dropped.
        this.request = request;
        requestVersion = LyricQueue.getInstance().getVersion(request);
        state.view.showLoading();
    }

    /** Text without time tags shows from its start; no lyric shows the view's empty text. */
    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        // Results for an older request are ignored. New lines are placed at the current position
        // right away.
        if (request.equals(this.request)) {
            state.view.setLyrics(LrcLine.from(result.getLines()));
            onProgressUpdated(AudioController.getInstance().getPlayPosition());
        }
    }
}
