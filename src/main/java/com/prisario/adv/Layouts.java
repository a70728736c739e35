package com.prisario.adv;

import com.eliferun.music.R;

/** The layouts of the gift screen. */
public final class Layouts {
    public static final int activity_gift_display = R.layout.activity_gift_display;

    /**
     * Holds constants only and is never instantiated.
     */
    private Layouts() {
    }
}
