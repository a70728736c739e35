package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout whose touches can be kept away from its behaviors: with
 * setInterceptTouchEvent(true) it takes the touch events itself and consumes them, so no behavior
 * (such as a bottom sheet's) starts a drag; its children still get their touches.
 */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {
    private boolean interceptTouchEvent;

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    /**
     * Returning false without calling super keeps the behaviors from seeing the intercept pass,
     * and the children still get the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consuming the event here skips the superclass, which would hand it to the behaviors.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
