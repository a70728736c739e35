package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import util.ViewUtil;

/**
 * Singleton that applies a reusable elastic scale animation to a view.
 */
public class ElasticAnimator {

    /**
     * Volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile ElasticAnimator instance;

    /**
     * An elastic interpolator that overshoots and settles at 1.
     */
    public static class ElasticInterpolator implements Interpolator {
        private final float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float input) {
            // Damped sine curve: the factor 2^(-10t) shrinks the oscillation so the output ends
            // near 1 at t=1. At t=0 it gives sin(-pi/2)+1 = 0.
            return (float) (Math.pow(2.0D, -10.0f * input)
                    * Math.sin((input - period / 4.0f) * (Math.PI * 2) / period) + 1.0D);
        }
    }

    private final ScaleAnimation scaleAnimation;

    private ElasticAnimator() {
        // The view grows from half size to full size around its own center.
        scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000L);
        scaleAnimation.setInterpolator(new ElasticInterpolator(0.4f));
        // A repeat mode of 2 means reverse, but it has no effect because no repeat count is set.
        scaleAnimation.setRepeatMode(2);
    }

    public static ElasticAnimator getInstance() {
        if (instance == null) {
            synchronized (ElasticAnimator.class) {
                if (instance == null) {
                    instance = new ElasticAnimator();
                }
            }
        }
        return instance;
    }

    /**
     * Applies the elastic scale animation to the given view.
     * The background is removed while the animation starts and then restored.
     */
    public void animate(View view) {
        Drawable originalBg = view.getBackground();
        // The background is cleared before the animation starts and put back straight after, in
        // the same call.
        ViewUtil.setBackground(view, null);
        view.clearAnimation();
        // The single ScaleAnimation instance is shared by every view, so starting it on one view
        // restarts it for any other view using it.
        view.startAnimation(scaleAnimation);
        ViewUtil.setBackground(view, originalBg);
    }
}
