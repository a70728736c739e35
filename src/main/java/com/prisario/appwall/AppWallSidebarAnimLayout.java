package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;

/**
 * Holds the gift icon of the sidebar; startAnim gives it a short shake to catch the eye when the
 * drawer opens.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancelling and resetting first lets repeated calls start again from 0 degrees.
     */
    public void startAnim() {
        animate().cancel();
        setRotation(0);
        // CycleInterpolator(3) swings three times between +15 and -15 degrees over 800ms and ends
        // back at 0.
        animate().rotation(15f).setInterpolator(new CycleInterpolator(3)).setDuration(800).start();
    }
}
