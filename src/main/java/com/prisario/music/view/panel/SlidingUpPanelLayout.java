/*
 * Lays out the first child above a reserved strip of panelHeight and the second child at full
 * height, placed between collapsedTop and expandedTop by slideOffset. A ViewDragHelper drags only
 * the panel, clamped to those tops; each move recomputes slideOffset and tells every listener, and
 * drag-state changes map to PanelState. Gestures starting outside the panel go to the content.
 * onLayout reads slideOffset, so a relayout keeps the panel where a drag or settle left it.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel sliding up over it. Collapsed, the panel shows only
 * its top strip (sup_panelHeight) at the bottom and the content fills the space above; dragged up
 * it covers the whole layout. The collapse methods close an open panel and report whether there
 * was one to close, so Back closes the panel before the screen.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * @param slideOffset 0 collapsed to 1 expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Listeners are called from copies, so one that adds another during a callback does not break
     * the loop.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * 0 when the attribute is missing, which puts the collapsed panel's top at the bottom edge,
     * fully out of sight.
     */
    private final int panelHeight;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_sup_panelHeight, 0);
        a.recycle();
        // Sensitivity 1.0 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * Collapses an open panel.
     *
     * @return true if the panel was open
     */
    public boolean collapsePanel() {
        if (state == PanelState.COLLAPSED) {
            return false;
        }
        View panel = getPanel();
        // If the panel is laid out and not already at the bottom, an animated settle starts and
        // computeScroll drives it, with COLLAPSED set once the helper goes idle; otherwise the
        // offset is reset and the panel jumps down on the next layout.
        if (panel != null && isLaidOut() && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), collapsedTop())) {
            postInvalidateOnAnimation();
        } else {
            slideOffset = 0;
            setState(PanelState.COLLAPSED);
            requestLayout();
        }
        // True for EXPANDED and DRAGGING alike, so Back also stops a drag in progress.
        return true;
    }

    public boolean collapse() {
        return collapsePanel();
    }

    public boolean closePanel() {
        return collapsePanel();
    }

    public boolean handleBackPressed() {
        return collapsePanel();
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        // For example 1920 px tall, no bottom padding and a 168 px strip give 1752.
        return getHeight() - getPaddingBottom() - panelHeight;
    }

    private int expandedTop() {
        return getPaddingTop();
    }

    private void setState(PanelState newState) {
        // Setting the same state again does not call listeners.
        if (state != newState) {
            PanelState previous = state;
            state = newState;
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelStateChanged(getPanel(), previous, newState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever their mode, so the layout fills the space the parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int fullHeight = height - getPaddingTop() - getPaddingBottom();
        if (getChildCount() > 0) {
            // Content gets the full height minus the strip, e.g. 1920 - 168 = 1752, never below 0.
            getChildAt(0).measure(childWidth, MeasureSpec.makeMeasureSpec(Math.max(0, fullHeight - panelHeight), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            // The panel is always full height, so expanded it covers the content completely.
            panel.measure(childWidth, MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, getPaddingTop(), left + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // With collapsedTop 1752, expandedTop 0 and offset 0.5 the panel top is 1752 - 0.5 *
            // 1752 = 876.
            int top = (int) (collapsedTop() - slideOffset * (collapsedTop() - expandedTop()));
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private boolean isInPanel(MotionEvent ev) {
        View panel = getPanel();
        // Checked against the panel's current top, so the collapsed strip or anywhere on an open
        // panel counts.
        return panel != null && ev.getY() >= panel.getTop() && ev.getY() < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press outside the panel drops any tracking and leaves the gesture to the content.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInPanel(ev)) {
            dragHelper.cancel();
            return false;
        }
        // The helper intercepts once a drag on the panel passes the touch slop.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for a press outside the panel stops this view from getting the rest of
        // that gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInPanel(ev)) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a running settle one frame and schedules the next until it ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged; the content never is.
            return child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between fully open and its collapsed strip whatever the finger does.
            return Math.max(expandedTop(), Math.min(collapsedTop(), top));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop() - expandedTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = collapsedTop() - expandedTop();
            // A zero range gives offset 0 and avoids dividing by zero; otherwise top 438 with
            // range 1752 gives (1752 - 438) / 1752 = 0.75.
            slideOffset = range <= 0 ? 0 : (collapsedTop() - top) / (float) range;
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelSlide(changedView, slideOffset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; without one the nearer end wins.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? expandedTop() : collapsedTop());
            // Invalidating starts the computeScroll loop that animates the settle.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // Idle at either end sets EXPANDED or COLLAPSED; idle anywhere between leaves the
                // state unchanged.
                setState(slideOffset >= 1 ? PanelState.EXPANDED : slideOffset <= 0 ? PanelState.COLLAPSED : state);
            } else {
                setState(PanelState.DRAGGING);
            }
        }
    }
}
