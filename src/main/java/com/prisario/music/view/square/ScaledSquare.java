package com.prisario.music.view.square;

import android.view.View;

/**
 * A square whose side is the offered width times the scale.
 */
public class ScaledSquare implements SquareHelper.MeasureCallback {
    private final float scale;

    public ScaledSquare(float scale) {
        this.scale = scale;
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.makeMeasureSpec(
                (int) (View.MeasureSpec.getSize(widthMeasureSpec) * scale), View.MeasureSpec.EXACTLY);
        return new int[]{size, size};
    }
}
