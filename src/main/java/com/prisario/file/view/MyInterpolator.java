package com.prisario.file.view;

import android.view.animation.Interpolator;

/**
 * Plays an animator backwards, so the animator that selects a CircleIndicator dot also unselects
 * one.
 */
public class MyInterpolator implements Interpolator {

    public MyInterpolator(CircleIndicator indicator, byte unused) {
    }

    @Override
    public float getInterpolation(float input) {
        // Reverses time: 0 maps to 1, 1 to 0, and 0.25 to 0.75.
        return Math.abs(1.0f - input);
    }
}
