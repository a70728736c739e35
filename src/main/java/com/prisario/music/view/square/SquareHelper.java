package com.prisario.music.view.square;

/**
 * Measuring rules for the square views.
 */
public final class SquareHelper {
    private SquareHelper() {
    }

    /**
     * Turns the measure specs a view is offered into the {width, height} specs it measures with.
     */
    public interface MeasureCallback {
        int[] measure(int widthMeasureSpec, int heightMeasureSpec);
    }
}
