package com.lb.library;

import android.content.Context;
import android.util.TypedValue;

import util.DensityUtils;

/**
 * dp and sp to pixel conversion.
 */
public abstract class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /**
     * Same as dp2px.
     */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Follows the user's font scale as well as the density.
     */
    public static int sp2px(Context context, float sp) {
        // Rounded to the nearest pixel: 14sp at density 2 with font scale 1.15 is 32.2, giving 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Same as sp2px.
     */
    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }
}
