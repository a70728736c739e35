package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame around a pager narrower than the screen: swipes on the side pages outside the pager are
 * handed to the pager, so they page it too.
 */
public class ThemeViewPagerContainer extends FrameLayout {
    private View touchProxyView;

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchProxyView(View touchProxyView) {
        this.touchProxyView = touchProxyView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child takes go to the proxy unchanged, in this frame's coordinates. With
        // no proxy set, the frame handles them itself.
        return touchProxyView != null ? touchProxyView.dispatchTouchEvent(event) : super.onTouchEvent(event);
    }
}
