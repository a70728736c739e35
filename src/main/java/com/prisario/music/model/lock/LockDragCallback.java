package com.prisario.music.model.lock;

import android.app.Activity;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Lets the lock screen's container be swiped to the right: let go past a third of the width, or
 * flung, or swiped quickly, it slides out and the lock screen closes; otherwise it slides back.
 */
public class LockDragCallback extends ViewDragHelper.Callback {
    /** A swipe shorter than this (ms from touch down) counts as quick. */
    private static final long QUICK_SWIPE = 300;
    private final LockRightLayout layout;

    public LockDragCallback(LockRightLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == layout.container;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.getWidth();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Left stays between 0 and the width, so the container only ever moves right of its
        // resting place.
        return Math.max(0, Math.min(left, layout.getWidth()));
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        int width = layout.getWidth();
        // A quick swipe must still pass a tenth of the width, so a tiny flick doesn't close. With
        // width 1080, left must be above 108.
        boolean quick = System.currentTimeMillis() - layout.downTime < QUICK_SWIPE && releasedChild.getLeft() > width / 10;
        // With width 1080, the container closes past 360 px or faster than 1000 px/s. pending
        // carries that decision until the slide reaches the width.
        layout.pending = releasedChild.getLeft() > width / 3 || xvel > 1000 || quick;
        layout.dragHelper.settleCapturedViewAt(layout.pending ? width : 0, releasedChild.getTop());
        layout.invalidate();
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // pending is cleared first so finish runs once, even if the width is reported again.
        if (layout.pending && left >= layout.getWidth()) {
            layout.pending = false;
            if (layout.getContext() instanceof Activity) {
                ((Activity) layout.getContext()).finish();
            }
        }
    }
}
