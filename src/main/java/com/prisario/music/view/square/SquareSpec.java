package com.prisario.music.view.square;

import android.view.View;

/**
 * A box of a fixed aspect: with side 0 the height is the offered width times the ratio, with side
 * 1 the width is the offered height times the ratio.
 */
public class SquareSpec implements SquareHelper.MeasureCallback {
    private final int side;
    private final float ratio;

    private SquareSpec(int side, float ratio) {
        this.side = side;
        this.ratio = ratio;
    }

    public static SquareSpec of(int side, float ratio) {
        return new SquareSpec(side, ratio);
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (side == 0) {
            int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * ratio);
            return new int[]{widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        int width = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * ratio);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec};
    }
}
