package com.prisario.music.entity;

import android.content.Context;

/**
 * An equalizer effect, a row of the effect table: type 1 is the user's own (custom) effect, the
 * presets have type 2, the presets the user saved type 3. Band levels are in millibels, from
 * -1500 to 1500.
 */
public class Effect {
    private final int effectId;
    private final String name;
    private final int type;
    /**
     * Stored and returned without a copy, so changing the array from outside changes the effect.
     */
    private final int[] bandLevels;

    public Effect(int effectId, String name, int type, int[] bandLevels) {
        this.effectId = effectId;
        this.name = name;
        this.type = type;
        this.bandLevels = bandLevels;
    }

    public int getEffectId() {
        return effectId;
    }

    public String getName() {
        return name;
    }

    public String getName(Context context) {
        // Same as getLocalizedName, which returns the stored name.
        return getLocalizedName(context);
    }

    /** The name shown in lists; effect names are stored as they are shown. */
    public String getLocalizedName(Context context) {
        return name;
    }

    public int getType() {
        return type;
    }

    /** Level of band index, 0 for a band the effect does not set. */
    public int getBandLevel(int index) {
        // An index outside the array reads as 0, a flat band, instead of throwing.
        return index >= 0 && index < bandLevels.length ? bandLevels[index] : 0;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }
}
