package effect;

import equalizer.EffectManager;

/**
 * The effect group last chosen; it stays stored while the groups are off.
 */
public class EffectPresetStore {

    /**
     * Gives the stored type even while the group is off, never -1.
     */
    public static int getCurrentPresetId() {
        return EffectManager.getInstance().getEffectType();
    }
}
