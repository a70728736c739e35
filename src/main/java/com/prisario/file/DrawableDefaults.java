package com.prisario.file;

import com.eliferun.music.R;

/**
 * Backgrounds of CircleIndicator dots: DEFAULT_DRAWABLE for an indicator made in code, the other
 * two when the layout leaves ci_drawable or ci_drawable_unselected out.
 */
public final class DrawableDefaults {
    public static final int DEFAULT_DRAWABLE = R.drawable.white_radius;
    /**
     * Same resource as DEFAULT_DRAWABLE, so a selected dot looks alike whether made in code or in
     * a layout.
     */
    public static final int SELECTED_DRAWABLE = R.drawable.white_radius;
    public static final int UNSELECTED_DRAWABLE = R.drawable.music_play_indicator_unselected;

    private DrawableDefaults() {
    }
}
