package app.lyric;

import android.app.Activity;
import android.content.Context;

import com.eliferun.music.R;
import com.prisario.music.model.lrc.view.LyricView;

import u5.LyricResult;
import w6.LyricHint;
import w6.TextHint;

/**
 * Shows the lyric of a request in a LyricView: the view forgets its old lyric when the request
 * starts, then gets the lines and, unless the lines are timed, the hint of createHint. The
 * action, when set, hears the state of every result.
 */
public abstract class LyricListener implements LyricCallback {

    /** Told the state of each loaded result (see LyricResult). */
    public interface Action {
        void onStateChanged(int state);
    }

    /** An Action written in place by a screen. */
    public interface Callback extends Action {
    }

    private final LyricView lyricView;
    private Action action;

    public LyricListener(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Called only for results of the current request whose state is not 0.
     */
    public abstract LyricHint createHint(LyricView lyricView, LyricResult result);

    /**
     * Text without time tags gets the highlighted no_lrc_3 note, anything else no_lrc_1.
     */
    protected LyricHint createDefaultHint(LyricView lyricView, LyricResult result) {
        if (result.getState() == 5) {
            TextHint hint = new TextHint(lyricView.getContext().getString(R.string.no_lrc_3));
            hint.setHighlight(true);
            return hint;
        }
        return new TextHint(lyricView.getContext().getString(R.string.no_lrc_1));
    }

    /** False once the screen of the view is destroyed. */
    @Override
    public boolean isEnabled(Context context) {
        Context viewContext = lyricView.getContext();
        // The context argument is not used. A view whose context is not an Activity always stays
        // enabled.
        return !(viewContext instanceof Activity) || !((Activity) viewContext).isDestroyed();
    }

    /** The view needs the request unless it already shows (or loads) the same one, still current. */
    @Override
    public boolean needsReload(LyricRequest request) {
        // A stale view asks for the same request again, so reloading is never skipped just because
        // the request matches.
        return !request.equals(lyricView.getRequest()) || lyricView.isStale();
    }

    @Override
    public void onRequestStart(LyricRequest request) {
        // Recorded before the load finishes, so onLyricLoaded can tell this request's result from
        // a late one.
        lyricView.setRequest(request);
    }

    /** A result of an older request of the view is dropped. */
    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        // Compared with equals(), so an equal new request still gets the result of the older one.
        if (!request.equals(lyricView.getRequest())) {
            return;
        }
        // State 0 clears the hint; every other state asks createHint.
        lyricView.setLyric(result, result.getState() == 0 ? null : createHint(lyricView, result));
        // The action hears only results that were applied to the view.
        if (action != null) {
            action.onStateChanged(result.getState());
        }
    }
}
