package equalizer;

import android.content.Context;

import com.prisario.music.entity.Effect;

import java.util.List;

import app.core.MusicPreferences;
import event.EventBus;

/**
 * The equalizer's effects (index 0 is the user's own, type 1; the presets follow), the selected
 * one, and the ten band levels in use (millibels). Moving a band switches to the user's effect.
 */
public class EqualizerState {

    /** What changed: the on/off state, the selected effect, the band levels, the preset shown. */
    public static class EqualizerChange {
        private final boolean enabledChanged;
        private final boolean effectChanged;
        private final boolean bandChanged;
        private final boolean presetChanged;

        public EqualizerChange(boolean enabledChanged, boolean effectChanged, boolean bandChanged, boolean presetChanged) {
            this.enabledChanged = enabledChanged;
            this.effectChanged = effectChanged;
            this.bandChanged = bandChanged;
            this.presetChanged = presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isEffectChanged() {
            return effectChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        @Override
        public String toString() {
            return "EqualizerChange{enabled=" + enabledChanged + ", effect=" + effectChanged
                    + ", band=" + bandChanged + ", preset=" + presetChanged + "}";
        }
    }

    /** The levels in use under the selected effect's name, by band as the screen shows them. */
    public class Preset {
        public String getName(Context context) {
            return getEffect().getName(context);
        }

        /** Level of a shown band: in five-band mode each shown band stands for two of the ten. */
        public int getBandValue(int position) {
            // Band mode 1 is ten bands.
            boolean tenBands = manager.getEqualizer().getConfig().getBandMode() == 1;
            // Example: shown band 2 in five-band mode reads levels[4]. setBandLevel writes levels
            // 4 and 5 together in that mode.
            return levels[tenBands ? position : position * 2];
        }
    }

    private final EffectManager manager;
    private final List<Effect> effects;
    private int selectedIndex;
    private final int[] levels = new int[10];

    EqualizerState(EffectManager manager, List<Effect> effects, int selectedId) {
        this.manager = manager;
        this.effects = effects;
        for (int i = 0; i < effects.size(); i++) {
            // An id not in the list leaves index 0, the user's own effect, selected.
            if (effects.get(i).getEffectId() == selectedId) selectedIndex = i;
        }
        copyLevels(getEffect());
    }

    private void copyLevels(Effect effect) {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = effect.getBandLevel(i);
        }
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Effect getEffect() {
        return effects.get(selectedIndex);
    }

    public Preset getPreset() {
        return new Preset();
    }

    public int[] getLevels() {
        // This is the live array, not a copy: setBandLevel and selectEffect change it in place,
        // and SoundEffects reads it.
        return levels;
    }

    public void selectEffect(int index) {
        selectedIndex = index;
        copyLevels(getEffect());
        // The choice is stored by effect id, not by index, so it still holds after deletions shift
        // the list.
        MusicPreferences.getInstance().putInt("equalizer_effect_id", getEffect().getEffectId());
        manager.apply();
        EventBus.getInstance().post(new EqualizerChange(false, true, true, true));
    }

    /** Stores the levels in use as a new preset of the user's (type 3) and selects it. */
    public void saveEffect(String name) {
        // The row is inserted on the calling thread to get its id. The clones keep the stored and
        // listed levels apart from the live array.
        int id = manager.insertEffect(name, 3, levels.clone());
        effects.add(new Effect(id, name, 3, levels.clone()));
        selectEffect(effects.size() - 1);
    }

    /** Deletes a preset; when it was the selected one, the user's own effect is selected. */
    public void deleteEffect(Effect effect) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getEffectId() == effect.getEffectId()) {
                // The row is deleted in the background, while the list changes at once.
                manager.deleteEffect(effect.getEffectId());
                effects.remove(i);
                if (i == selectedIndex) {
                    // Index 0 is the user's own effect; its type is 1, so it is never the preset
                    // being deleted.
                    selectEffect(0);
                } else if (i < selectedIndex) {
                    // Keeps the same effect selected after the list below it shifts down by one.
                    selectedIndex--;
                }
                return;
            }
        }
    }

    /**
     * Sets a shown band to a level in millibels; the user's own effect takes the new levels and
     * becomes the selected one.
     */
    public void setBandLevel(int position, int level) {
        if (manager.getEqualizer().getConfig().getBandMode() == 1) {
            levels[position] = level;
        } else {
            // Example: in five-band mode, shown band 2 sets levels 4 and 5 to the same value.
            levels[position * 2] = level;
            levels[position * 2 + 1] = level;
        }
        Effect custom = effects.get(0);
        // Moving a band while a preset is selected counts as a change of effect.
        boolean effectChanged = selectedIndex != 0;
        // The entry is replaced with its own copy of the levels, so later band moves do not change
        // it in place.
        effects.set(0, new Effect(custom.getEffectId(), custom.getName(), custom.getType(), levels.clone()));
        selectedIndex = 0;
        MusicPreferences.getInstance().putInt("equalizer_effect_id", custom.getEffectId());
        manager.saveBands(custom.getEffectId(), levels.clone());
        manager.apply();
        EventBus.getInstance().post(new EqualizerChange(false, effectChanged, false, true));
    }
}
