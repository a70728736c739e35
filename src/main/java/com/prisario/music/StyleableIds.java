package com.prisario.music;

import com.eliferun.music.R;

/**
 * Styleables of the custom views, in the attribute order the views read by index.
 */
public final class StyleableIds {
    /**
     * The same arrays as R.styleable, so the generated indices apply unchanged.
     */
    public static final int[] CircleIndicator = R.styleable.CircleIndicator;
    public static final int[] LrcView = R.styleable.LrcView;

    private StyleableIds() {
    }
}
