package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner over the bottom of the screen (the opened player bar); close() slides it down out of
 * sight and hides it.
 */
public class SlidingBannerLayout extends FrameLayout {

    public SlidingBannerLayout(Context context) {
        super(context);
    }

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        // Slides down by its own height over 250 ms. The end action resets the offset so the
        // banner reappears in place when shown again.
        animate().translationY(getHeight()).setDuration(250).withEndAction(() -> {
            setVisibility(View.GONE);
            setTranslationY(0);
        }).start();
    }
}
