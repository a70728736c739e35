package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds a scaled-down preview (the layout scales it with scaleX/scaleY); while it intercepts,
 * touches stop here and never reach the previewed screen.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes each gesture from its down event on, so no child sees any of it.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the events here also keeps them from views behind this layout.
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
