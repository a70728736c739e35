package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * dp to pixel conversion under the several names the callers use.
 */
public abstract class DensityUtils {

    /**
     * Rounds to the nearest pixel; for example 1.5dp at 3x density gives 5 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    public static float getTextBaseline(Paint paint, int centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the glyph middle; subtracting it puts the baseline that far below centerY.
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
