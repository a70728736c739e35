package effect;

import effectgroup.EffectGroup;

/** Event: the effect group in use changed (NONE when the group was turned off). */
public class EffectGroupItem {
    /**
     * The group is kept as given; listeners get NONE when the group is off.
     */
    private final EffectGroup group;

    public EffectGroupItem(EffectGroup group) {
        this.group = group;
    }

    public EffectGroup getGroup() {
        return group;
    }
}
