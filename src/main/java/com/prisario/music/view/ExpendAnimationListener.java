package com.prisario.music.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the tool bar of an {@link ExpendRelativeLayout} once its closing animation ends.
 */
public class ExpendAnimationListener implements Animation.AnimationListener {
    private final ExpendRelativeLayout layout;

    public ExpendAnimationListener(ExpendRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The tool bar stays visible while the closing animation plays. Set this listener only on
        // that animation, as any end hides the bar.
        layout.toolLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
