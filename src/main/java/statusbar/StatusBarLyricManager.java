/*
 * Shows the current lyric line or the song title in a small overlay window laid over the status
 * bar, shaped and styled by a LyricConfig. Every setter stores its value in the config and calls
 * update. update registers or unregisters with AudioController when the enabled switch changes,
 * and recomputes the window's size, position, flags and text style. updateText then picks the text
 * and adds or removes the window; it runs on every progress tick, play-state change and lyric
 * load. Lyrics arrive through LyricQueue, and only the result for the latest request is kept.
 */
package statusbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.lyric.LyricCallback;
import app.lyric.LyricRequest;
import dialog.MusicListener;
import permission.FloatWindowPermission;
import r6.LyricQueue;
import skin.Theme;
import u5.LyricResult;
import util.AppContext;
import util.ScreenUtil;
import util.StatusBarUtil;
import v6.LyricConfig;

/**
 * The status bar lyric: a one-line window over the status bar showing the line playing (or the
 * song title), placed and styled by its LyricConfig. While switched on it follows playback; the
 * window shows when drawing over apps is allowed, there is text, and music plays (or showing
 * while paused is on). A clickable lyric opens the app.
 */
public class StatusBarLyricManager implements MusicListener, LyricCallback {
    /**
     * Created lazily on first getInstance; the constructor applies the config and may start
     * following playback at once.
     */
    private static StatusBarLyricManager instance;

    private final Context context = AppContext.getInstance().getContext();
    private final LyricConfig config = new LyricConfig();
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final TextView textView = new TextView(context);
    /**
     * Whether this object is registered with AudioController; it is compared with config.isEnabled
     * so registration changes only when the switch flips.
     */
    private boolean following;
    private Music music;
    /**
     * The lyric request started last; results for any other request are dropped.
     */
    private LyricRequest request;
    /**
     * The loaded lyric for request, or null while loading, after a failed load, or once following
     * stops.
     */
    private LyricResult result;

    public static synchronized StatusBarLyricManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricManager();
        }
        return instance;
    }

    private StatusBarLyricManager() {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // FLAG_ACTIVITY_NEW_TASK lets the launch intent start from a context that is not an
        // activity.
        textView.setOnClickListener(v -> {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-start gravity makes params.x and params.y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        // Applies the saved config, so a lyric switched on earlier resumes following.
        update();
    }

    public LyricConfig getConfig() {
        return config;
    }

    public LyricConfig getSettings() {
        return getConfig();
    }

    /**
     * Each setter stores its value in the config, then update reapplies the whole config to the
     * window.
     */
    public void setEnabled(boolean enabled) {
        config.putBoolean("enabled", enabled);
        update();
    }

    public void setShowPaused(boolean showPaused) {
        config.putBoolean("show_paused", showPaused);
        update();
    }

    public void setClickable(boolean clickable) {
        config.putBoolean("clickable", clickable);
        update();
    }

    public void setGravity(int gravity) {
        config.putInt("gravity", gravity);
        update();
    }

    public void setContent(int content) {
        config.putInt("content", content);
        update();
    }

    public void setX(float x) {
        config.putFloat("x", x);
        update();
    }

    public void setY(float y) {
        config.putFloat("y", y);
        update();
    }

    public void setWidth(float width) {
        config.putFloat("width", width);
        update();
    }

    public void setFontSize(float fontSize) {
        config.putFloat("font_size", fontSize);
        update();
    }

    public void setAlpha(float alpha) {
        config.putFloat("alpha", alpha);
        update();
    }

    public void setColor(Integer color) {
        config.putInt("color", color);
        update();
    }

    public void reset() {
        config.reset();
        update();
    }

    /** Starts or stops following playback, then places, styles and shows or hides the window. */
    private void update() {
        boolean enabled = config.isEnabled();
        if (enabled != following) {
            following = enabled;
            // Loading the lyric for the current track right away shows text without waiting for
            // the next track change.
            if (enabled) {
                AudioController.getInstance().addListener(this);
                onMusicChanged(AudioController.getInstance().getCurrentMusic());
            } else {
                AudioController.getInstance().removeListener(this);
                // Clearing request makes a lyric load still in flight fail the equality check in
                // onLyricLoaded.
                request = null;
                result = null;
            }
        }
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int barHeight = StatusBarUtil.getStatusBarHeight(context);
        // Width is a fraction of the screen width, floored at 10%, and x places the window within
        // the space left over. For example, a 1080 px screen with width 0.5 and x 0.5 gives a
        // width of 540 and x = (1080 - 540) * 0.5 = 270, which centers it.
        params.width = (int) (screenWidth * Math.max(0.1f, config.getWidth()));
        params.height = barHeight;
        params.x = (int) ((screenWidth - params.width) * config.getX());
        // y is a fraction of the status bar height, so 1.0 pushes the window down by one bar
        // height.
        params.y = (int) (barHeight * config.getY());
        // The window is never focusable, so key input stays with the app underneath; unless it is
        // clickable, touches pass through as well.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | (config.isClickable() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        textView.setGravity(config.getGravity());
        textView.setTextColor(config.getColor());
        textView.setAlpha(Math.max(0.1f, config.getAlpha()));
        // A font size setting of 0.5 gives 8 + 10 * 0.5 = 13 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + 10 * config.getFontSize());
        // Only an attached window can be laid out again; a detached one takes these params when
        // updateText adds it.
        if (textView.getParent() != null) {
            windowManager.updateViewLayout(textView, params);
        }
        updateText();
    }

    /** Called on every progress tick: the window is only added or removed here, not laid out. */
    private void updateText() {
        String text = null;
        if (following && music != null) {
            // Content 0 shows the lyric line at the play position shifted by the track's lyric
            // offset; any other content shows the title.
            text = config.getContent() == 0
                    ? (result == null ? null : result.getTextAt(AudioController.getInstance().getPlayPosition() + music.getLyricOffset()))
                    : music.getTitle();
        }
        // The window is hidden when the text is empty (no lyric yet, or no line at this position),
        // when the overlay permission is missing, or when playback is paused while show_paused is
        // off.
        boolean show = !TextUtils.isEmpty(text) && FloatWindowPermission.hasPermission(context)
                && (config.isShowPaused() || AudioController.getInstance().isPlaying());
        if (show) {
            // Skipping unchanged text avoids a relayout on each progress tick within one line.
            if (!TextUtils.equals(text, textView.getText())) {
                textView.setText(text);
            }
            if (textView.getParent() == null) {
                windowManager.addView(textView, params);
            }
        } else if (textView.getParent() != null) {
            windowManager.removeView(textView);
        }
    }

    @Override
    public void onMusicChanged(Music currentMusic) {
        music = currentMusic;
        // The result comes back through onRequestStart and onLyricLoaded.
        LyricQueue.getInstance().load(new LyricRequest(currentMusic), 7, this);
        updateText();
    }

    @Override
    public void onProgressUpdated(int position) {
        updateText();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        updateText();
    }

    /**
     * Playlist, theme, setting and play-mode changes leave the window as it is.
     */
    @Override
    public void onPlayListChanged() {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onSettingChanged(Object object) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    /**
     * Reports following rather than the config, so the answer matches the actual registration.
     */
    @Override
    public boolean isEnabled(Context context) {
        return following;
    }

    @Override
    public boolean needsReload(LyricRequest request) {
        // A load is needed only when the request differs from the one already held.
        return !request.equals(this.request);
    }

    @Override
    public void onRequestStart(LyricRequest request) {
        this.request = request;
        // Dropping the old result keeps the previous track's lines off the screen while the new
        // lyric loads.
        result = null;
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult result) {
        if (request.equals(this.request)) {
            // A result with any state other than 0 is dropped, which hides a window set to show
            // lyrics.
            this.result = result.getState() == 0 ? result : null;
            updateText();
        }
    }
}
