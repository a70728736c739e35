package com.prisario.music.prefs;

import app.core.MusicPreferences;

/**
 * Settings of the desktop lyric service; the switch is the "show desktop lyrics" preference.
 */
public class Preferences {
    private static final Preferences INSTANCE = new Preferences();

    public static Preferences getInstance() {
        return INSTANCE;
    }

    /**
     * This is the same stored flag as MusicPreferences' show-desktop-lyrics setting, so both
     * always agree.
     */
    public boolean isDeskLrcEnabled() {
        return MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    public void setDeskLrcEnabled(boolean enabled) {
        MusicPreferences.getInstance().setShowDesktopLyrics(enabled);
    }
}
