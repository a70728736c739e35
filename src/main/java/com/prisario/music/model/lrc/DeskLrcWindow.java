/*
 * Owns one overlay view tree whose settings are read from Options each time it is shown. show adds
 * the window and then attaches the State, which starts feeding lyrics to the LrcView. hide removes
 * the window and detaches the State. Dragging and the close button only report to the shown State.
 * The window itself moves only through updatePosition.
 */
package com.prisario.music.model.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eliferun.music.R;

import permission.FloatWindowPermission;
import util.DensityUtils;
import util.ScreenUtil;

/**
 * The floating window of the desktop lyric, over other apps: two lyric lines on a dark band, a
 * close button, and, unless locked, dragged up and down by a finger.
 */
public class DeskLrcWindow {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout rootView;
    private final LrcView lrcView;
    private final ImageView closeView;
    private final DeskLrcManager.Options options;
    /**
     * Non-null exactly while rootView is added to the window manager, so the window is never added
     * twice or removed when absent.
     */
    private DeskLrcManager.State shownState;
    /**
     * Screen coordinates from touch down, so a drag's offset stays correct even though the view
     * moves along with the window.
     */
    private float downRawY;
    private int downY;

    @SuppressLint("ClickableViewAccessibility")
    public DeskLrcWindow(Context context, DeskLrcManager.Options options) {
        this.context = context;
        this.options = options;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x66000000);
        lrcView = new LrcView(context);
        // applyOptions sizes the content for these two lines.
        lrcView.visibleLineCount = 2;
        rootView.addView(lrcView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.vector_notification_close);
        int size = DensityUtils.dp2px(context, 32);
        rootView.addView(closeView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        closeView.setOnClickListener(v -> {
            if (shownState != null) {
                shownState.close();
            }
        });
        // Returning true for every event keeps the move events coming. For example, a down at rawY
        // 500 with params.y 300, then a move to rawY 460, reports 260.
        rootView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downRawY = event.getRawY();
                downY = params.y;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && shownState != null) {
                // Clamped at 0, so dragging above the top reports 0 rather than a negative y.
                shownState.moveTo(Math.max(0, downY + (int) (event.getRawY() - downRawY)));
            }
            return true;
        });
        // Android O and later allow only TYPE_APPLICATION_OVERLAY for windows over other apps.
        // Older versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Shows the window (when drawing over apps is allowed) and lets the state fill it. */
    public void show(DeskLrcManager.State state) {
        // Without the overlay permission nothing happens, so the state is never attached and keeps
        // reporting itself not shown.
        if (shownState != null || !FloatWindowPermission.hasPermission(context)) {
            return;
        }
        // Options are read on every show, so changed preferences apply the next time the window
        // appears.
        applyOptions(options);
        windowManager.addView(rootView, params);
        shownState = state;
        state.attach(lrcView);
    }

    public void hide(DeskLrcManager.State state) {
        if (shownState != null) {
            windowManager.removeView(rootView);
            shownState = null;
        }
        // Runs even when nothing was shown, because detach returns early when no view is attached.
        state.detach();
    }

    /** Moves the window to the y position and keeps it for the next time. */
    public void updatePosition(DeskLrcManager.State state, DeskLrcManager.Options options, int position) {
        // The position is saved even while hidden, so the next show reads it back through
        // getPosition.
        options.setPosition(position);
        params.y = position;
        if (shownState != null) {
            windowManager.updateViewLayout(rootView, params);
        }
    }

    private void applyOptions(DeskLrcManager.Options options) {
        // Converts the sp setting to pixels.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.getTextSize(),
                context.getResources().getDisplayMetrics());
        lrcView.smallTextSize = size * 0.85f;
        lrcView.highlightTextSize = size;
        lrcView.normalPaint.setTextSize(lrcView.smallTextSize);
        lrcView.highlightPaint.setTextSize(size);
        lrcView.highlightPaint.setColor(options.getColor());
        // Two lines plus three spacings: with size 40 and lineSpacing 10, the height is 40*2 +
        // 10*3 = 110.
        lrcView.contentHeight = (int) (size * lrcView.visibleLineCount + lrcView.lineSpacing * (lrcView.visibleLineCount + 1));
        // Marks the wrapped lines out of date, because the text size may have changed.
        lrcView.lyrics.prepared = false;
        rootView.setAlpha(options.getAlpha());
        boolean locked = options.isLocked();
        closeView.setVisibility(locked ? View.GONE : View.VISIBLE);
        // The window never takes keyboard focus. When locked, touches also pass through to what
        // lies beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (locked ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0);
        // Falls back to a quarter of the screen height when no position has been stored.
        params.y = options.getPosition(ScreenUtil.getScreenHeight(context) / 4);
    }
}
