package com.prisario.adv;

import com.eliferun.music.R;

/** The drawables of the gift screen: its play icon is the app's play icon. */
public final class Drawables {
    public static final int ic_gift_play = R.drawable.vector_trim_play;

    /**
     * Holds constants only and is never instantiated.
     */
    private Drawables() {
    }
}
