package com.prisario.music;

import com.eliferun.music.R;

/**
 * Styleables of the custom views, in the attribute order the views read by index.
 */
public final class MusicStyleable {
    /**
     * The same arrays as R.styleable, so the generated indices apply unchanged.
     */
    public static final int[] ColorProgressBar = R.styleable.ColorProgressBar;
    public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;

    private MusicStyleable() {
    }
}
