/*
 * Scroll view whose measured height is capped by maxHeight, with a listener that sees each touch
 * event before normal dispatch.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than its max height, that lets a listener see every touch it gets.
 */
public class LyricScrollView extends ScrollView {

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }

    /**
     * Zero or less means no cap.
     */
    private int maxHeight;
    private OnDispatchTouchListener dispatchTouchListener;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Re-measures so the new cap takes effect.
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced, not combined. Example: maxHeight 400 under an
            // exact parent height of 600 measures at most 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchListener != null) {
            // The listener sees each event before the scroll view and its children handle it, but
            // it cannot consume the event.
            dispatchTouchListener.onDispatchTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
