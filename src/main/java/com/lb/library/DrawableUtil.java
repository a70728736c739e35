package com.lb.library;

import android.graphics.drawable.Drawable;

import util.DrawableFactory;

/**
 * Drawables made in code.
 */
public class DrawableUtil {
    /** A rectangle of the color with corners of the given radius in pixels. */
    public static Drawable createRoundRect(int color, int radius) {
        // The factory takes the radius first, then the color.
        return DrawableFactory.createRoundRect(radius, color);
    }
}
