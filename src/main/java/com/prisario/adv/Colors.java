package com.prisario.adv;

import com.eliferun.music.R;

/** The colors of the gift screen. */
public final class Colors {
    public static final int gift_button_background = R.color.gift_button_background;

    /**
     * Holds constants only and is never instantiated.
     */
    private Colors() {
    }
}
