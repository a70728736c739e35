/*
 * Turns LyricView auto-scroll on only while four flags all hold: the lyric_auto_scroll preference,
 * playing, visible and foreground. Each setter stores its flag and recomputes at once, so state
 * changes may be reported in any order. The preference is read at construction and again on
 * settings events that mark it changed. hasLyric mirrors the last refreshTimestampError result for
 * the view's lyric text.
 */
package app.lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import event.LyricConfigEvent;

import app.dialog.LyricSettingDialog;

import app.core.MusicPreferences;

public class LyricScrollController {

    private final BaseActivity activity;
    private final LyricView lyricView;

    private boolean autoScroll;
    private boolean foreground;
    private boolean visible;
    private boolean playing;
    private boolean hasLyric;

    public LyricScrollController(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        lyricView.setOnLyricTextChangeListener(result -> {
            // Runs on every lyric text change, so hasLyric follows the most recent text.
            hasLyric = LyricSettingDialog.refreshTimestampError(activity, result);
        });
        // The preference defaults to off; playing, visible and foreground start false, so
        // scrolling stays off until all three setters have been called with true.
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    private void updateAutoScroll() {
        // All four flags must hold; auto scroll is only on while playing, in the foreground,
        // visible and enabled.
        boolean scroll = foreground && visible && autoScroll && playing;
        lyricView.setAutoScroll(scroll);
    }

    public boolean hasLyric() {
        return hasLyric;
    }

    public void onSettingChanged(LyricConfigEvent event) {
        if (event.isAutoScrollChanged()) {
            autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            updateAutoScroll();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateAutoScroll();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        updateAutoScroll();
    }
}
