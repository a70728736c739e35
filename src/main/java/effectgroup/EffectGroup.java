package effectgroup;

import android.content.Context;

import com.eliferun.music.R;

/**
 * The six effect groups (sound characters) of the effect-group screen, ids 0 to 5, and NONE
 * (-1) when no group is on.
 */
public enum EffectGroup {
    /**
     * NONE has no name resource, so getName gives an empty string for it.
     */
    NONE(-1, 0),
    ELECTRONIC_TUBE(0, R.string.equalizer_effect_electronic_tube),
    ROTATE_3D(1, R.string.equalizer_effect_3d_rotate),
    TONE_LOW(2, R.string.equalizer_effect_tone_low),
    SURROUND_SOUND(3, R.string.equalizer_effect_surround_sound),
    MAGIC_SOUND(4, R.string.equalizer_effect_magic_sound),
    LIVE_TREBLE(5, R.string.equalizer_effect_Live_treble);

    private final int id;
    private final int nameRes;

    EffectGroup(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    /**
     * The group of an id; an unknown id gives the first group when useDefault is set, else NONE.
     */
    public static EffectGroup fromId(int id, boolean useDefault) {
        for (EffectGroup group : values()) {
            // NONE is skipped, so fromId(-1, false) still reaches NONE through the fallback, and
            // fromId(-1, true) gives ELECTRONIC_TUBE.
            if (group != NONE && group.id == id) return group;
        }
        return useDefault ? ELECTRONIC_TUBE : NONE;
    }

    public int getId() {
        return id;
    }

    public String getName(Context context) {
        return nameRes == 0 ? "" : context.getString(nameRes);
    }
}
