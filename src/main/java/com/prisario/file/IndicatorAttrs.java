/*
 * Gives the CircleIndicator styleable and the indices of its attributes plain names, for reading
 * them from a TypedArray.
 */
package com.prisario.file;

import com.eliferun.music.R;

/**
 * The CircleIndicator styleable and the indices of its attributes.
 */
public final class IndicatorAttrs {
    /**
     * The index constants below are positions in a TypedArray obtained with this array, not with
     * any other.
     */
    public static final int[] STYLEABLE = R.styleable.CircleIndicator;
    public static final int INDICATOR_WIDTH = R.styleable.CircleIndicator_ci_width;
    public static final int INDICATOR_HEIGHT = R.styleable.CircleIndicator_ci_height;
    public static final int INDICATOR_MARGIN = R.styleable.CircleIndicator_ci_margin;
    public static final int ANIMATOR = R.styleable.CircleIndicator_ci_animator;
    public static final int ANIMATOR_UNSELECTED = R.styleable.CircleIndicator_ci_animator_reverse;
    public static final int DRAWABLE_SELECTED = R.styleable.CircleIndicator_ci_drawable;
    public static final int DRAWABLE_UNSELECTED = R.styleable.CircleIndicator_ci_drawable_unselected;

    private IndicatorAttrs() {
    }
}
