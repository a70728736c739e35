/*
 * Holds the player's sound settings in one lazily created instance, loaded from preferences when
 * it is constructed. Each setter updates its field, writes the preference only when save is true,
 * and then calls apply, so SoundEffects re-reads the getApplied values and the sound changes at
 * once. The effect table is read into an EqualizerState on first use. Band updates and row
 * deletions run on the background executor, while inserts run on the caller's thread because the
 * new id is returned. Effect group changes also dispatch an EffectGroupItem through
 * AudioController.
 */
package equalizer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.audiofx.PresetReverb;

import com.prisario.music.entity.Effect;
import com.prisario.music.model.database.MusicDbHelper;

import java.util.ArrayList;

import app.audio.AudioController;
import app.core.MusicPreferences;
import effect.AudioEqualizer;
import effect.EffectGroupItem;
import effectgroup.EffectGroup;
import event.EventBus;
import executor.BackgroundExecutor;
import util.AppContext;

/**
 * The sound settings and their storage: the equalizer (effects from the effect table, band
 * levels), bass, virtualizer, reverb, volume boost, balance, and the effect group (a sound
 * character such as 3D or surround, with an optional loudness boost). Strengths are ratios from
 * 0 to 1. Every change is pushed to the player's SoundEffects at once; save also stores it.
 */
public class EffectManager {
    /** Bass, virtualizer and reverb of each effect group type (0 to 5). */
    private static final int[][] GROUPS = {
            {300, 0, PresetReverb.PRESET_SMALLROOM}, {0, 1000, PresetReverb.PRESET_NONE},
            {1000, 0, PresetReverb.PRESET_NONE}, {0, 700, PresetReverb.PRESET_LARGEHALL},
            {0, 500, PresetReverb.PRESET_PLATE}, {0, 0, PresetReverb.PRESET_MEDIUMHALL}};

    /** The effect group in use, -1 when the group is off. */
    public static class EffectState {
        /**
         * Either a group type from 0 to 5, or -1 when the group is off, as getEffectState builds
         * it.
         */
        private final int effectType;

        EffectState(int effectType) {
            this.effectType = effectType;
        }

        public int getEffectType() {
            return effectType;
        }
    }

    private static EffectManager instance;
    private final MusicPreferences preferences = MusicPreferences.getInstance();
    private MusicDbHelper dbHelper;
    private EqualizerState state;
    private boolean equalizerEnabled;
    /**
     * Bass and virtualizer strengths are ratios from 0 to 1; getAppliedBass and
     * getAppliedVirtualizer scale them to 0 to 1000.
     */
    private float bassStrength;
    private float virtualizerStrength;
    /**
     * Holds a PresetReverb preset number, used as is by getAppliedReverb while no group is on.
     */
    private int reverbMode;
    private boolean volumeBoostEnabled;
    private float volumeBoost;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;
    private boolean effectEnabled;
    /**
     * Keeps the last selected group even while effectEnabled is false, so turning the group back
     * on restores it.
     */
    private int effectType;
    private boolean boostEnabled;
    private float boostValue;

    private EffectManager() {
        // The defaults here apply only when no preference has been stored yet: every effect off,
        // and both balance channels at full volume (1).
        equalizerEnabled = preferences.getBoolean("equalizer_enabled", false);
        bassStrength = preferences.getFloat("bass_strength", 0f);
        virtualizerStrength = preferences.getFloat("virtualizer_strength", 0f);
        reverbMode = preferences.getInt("reverb_mode", 0);
        volumeBoostEnabled = preferences.getBoolean("volume_boost_enabled", false);
        volumeBoost = preferences.getFloat("volume_boost", 0f);
        balanceEnabled = preferences.getBoolean("balance_enabled", false);
        leftBalance = preferences.getFloat("balance_left", 1f);
        rightBalance = preferences.getFloat("balance_right", 1f);
        effectEnabled = preferences.getBoolean("effect_group_enabled", false);
        effectType = preferences.getInt("effect_group_type", 0);
        boostEnabled = preferences.getBoolean("effect_boost_enabled", false);
        boostValue = preferences.getFloat("effect_boost_value", 0f);
    }

    /**
     * Synchronized so that two threads calling this at first use cannot each construct an
     * instance.
     */
    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    // ---- the library database, which holds the effect table ----

    public synchronized SQLiteDatabase getDatabase() {
        // The helper is created on demand with the application context; closeDatabase clears it,
        // so the next call opens a new one.
        if (dbHelper == null) {
            dbHelper = new MusicDbHelper(AppContext.get().getContext());
        }
        return dbHelper.getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private ArrayList<Effect> loadEffects() {
        ArrayList<Effect> effects = new ArrayList<>();
        // Rows are ordered by _id, so list positions follow insertion order, and EqualizerState
        // treats position 0 as the user's own effect.
        Cursor cursor = getDatabase().rawQuery("SELECT _id, name, type, bands FROM effect ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                // The bands column holds comma-separated millibel levels; for example "300,
                // -200,0" becomes {300, -200, 0} after trimming. An entry that is not an integer
                // makes parseInt throw, and the finally block still closes the cursor.
                String[] bands = cursor.getString(3).split(",");
                int[] levels = new int[bands.length];
                for (int i = 0; i < bands.length; i++) {
                    levels[i] = Integer.parseInt(bands[i].trim());
                }
                effects.add(new Effect(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), levels));
            }
        } finally {
            cursor.close();
        }
        return effects;
    }

    /**
     * Builds the bands column format, the reverse of the parsing in loadEffects: {300, -200, 0}
     * gives "300,-200,0", and an empty array gives "".
     */
    private static String joinBands(int[] levels) {
        StringBuilder builder = new StringBuilder();
        for (int level : levels) {
            if (builder.length() > 0) builder.append(',');
            builder.append(level);
        }
        return builder.toString();
    }

    /** Stores the band levels of an effect row, off the main thread. */
    void saveBands(int effectId, int[] levels) {
        // The string is built on the calling thread, so the background task writes the levels as
        // they were when the call was made.
        String bands = joinBands(levels);
        BackgroundExecutor.execute(() -> getDatabase().execSQL("UPDATE effect SET bands = ? WHERE _id = ?",
                new Object[]{bands, effectId}));
    }

    /** Adds an effect row and returns its id. */
    int insertEffect(String name, int type, int[] levels) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("bands", joinBands(levels));
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the id is
        // narrowed to int for Effect.
        return (int) getDatabase().insert("effect", null, values);
    }

    /** Removes an effect row, off the main thread. */
    void deleteEffect(int effectId) {
        BackgroundExecutor.execute(() -> getDatabase().delete("effect", "_id = ?",
                new String[]{String.valueOf(effectId)}));
    }

    // ---- equalizer ----

    public synchronized EqualizerState getEqualizerState() {
        if (state == null) {
            // When no effect id is stored, id 2 is selected; if no row has the requested id,
            // EqualizerState keeps index 0.
            state = new EqualizerState(this, loadEffects(), preferences.getInt("equalizer_effect_id", 2));
        }
        return state;
    }

    public EqualizerState getCurrentState() {
        return getEqualizerState();
    }

    public EqualizerState getState() {
        return getEqualizerState();
    }

    /** A copy of the effect list; callers may change it. */
    public ArrayList<Effect> getEffects() {
        return new ArrayList<>(getEqualizerState().getEffects());
    }

    public AudioEqualizer getEqualizer() {
        // The equalizer is owned by the player's SoundEffects, not by this class.
        return AudioController.getInstance().getSoundEffects().getEqualizer();
    }

    public boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    public boolean isEnabled() {
        return isEqualizerEnabled();
    }

    public void setEqualizerEnabled(boolean enabled, boolean save) {
        equalizerEnabled = enabled;
        if (save) preferences.putBoolean("equalizer_enabled", enabled);
        apply();
        // The event marks both the enabled state and the shown preset as changed, so screens
        // refresh the switch and the preset name.
        EventBus.getInstance().post(new EqualizerState.EqualizerChange(true, false, false, true));
    }

    public float getBassStrength() {
        return bassStrength;
    }

    /**
     * With save false, only the live sound changes; the stored value stays until a later call with
     * save true.
     */
    public void setBassStrength(float strength, boolean save) {
        bassStrength = strength;
        if (save) preferences.putFloat("bass_strength", strength);
        apply();
    }

    public float getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public void setVirtualizerStrength(float strength, boolean save) {
        virtualizerStrength = strength;
        if (save) preferences.putFloat("virtualizer_strength", strength);
        apply();
    }

    /** Index into the reverb names, which follow PresetReverb's presets (0 none). */
    public int getReverbMode() {
        return reverbMode;
    }

    public void setReverbMode(int mode, boolean save) {
        reverbMode = mode;
        if (save) preferences.putInt("reverb_mode", mode);
        apply();
    }

    public boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean save) {
        volumeBoostEnabled = enabled;
        if (save) preferences.putBoolean("volume_boost_enabled", enabled);
        apply();
    }

    public float getVolumeBoost() {
        return volumeBoost;
    }

    public void setVolumeBoost(float ratio, boolean save) {
        volumeBoost = ratio;
        if (save) preferences.putFloat("volume_boost", ratio);
        apply();
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        balanceEnabled = enabled;
        if (save) preferences.putBoolean("balance_enabled", enabled);
        apply();
    }

    /** Volume of the left channel, 1 for full. */
    public float getLeftBalance() {
        return leftBalance;
    }

    /**
     * Balance setters always store the value, unlike the setters that take a save flag.
     */
    public void setLeftBalance(float ratio) {
        leftBalance = ratio;
        preferences.putFloat("balance_left", ratio);
        apply();
    }

    public float getRightBalance() {
        return rightBalance;
    }

    public void setRightBalance(float ratio) {
        rightBalance = ratio;
        preferences.putFloat("balance_right", ratio);
        apply();
    }

    // ---- effect group ----

    public EffectState getEffectState() {
        // Returns a new snapshot on each call; -1 reports that the group is off.
        return new EffectState(effectEnabled ? effectType : -1);
    }

    public EffectGroup getEffectGroup() {
        // Passing false makes -1 map to NONE rather than to the first group.
        return EffectGroup.fromId(getEffectState().getEffectType(), false);
    }

    public void setEffectEnabled(boolean enabled, boolean save) {
        effectEnabled = enabled;
        if (save) preferences.putBoolean("effect_group_enabled", enabled);
        applyGroup();
    }

    /** The group type last selected, kept while the group is off. */
    public int getEffectType() {
        return effectType;
    }

    /** Selects a group type and turns the group on. */
    public void setEffectType(int type, boolean save) {
        effectType = type;
        // Choosing a type always turns the group on, both in memory and, when saving, in
        // preferences.
        effectEnabled = true;
        if (save) {
            preferences.putInt("effect_group_type", type);
            preferences.putBoolean("effect_group_enabled", true);
        }
        applyGroup();
    }

    public boolean isBoostEnabled() {
        return boostEnabled;
    }

    public void setBoostEnabled(boolean enabled, boolean save) {
        boostEnabled = enabled;
        if (save) preferences.putBoolean("effect_boost_enabled", enabled);
        apply();
    }

    public float getBoostValue() {
        return boostValue;
    }

    public void setBoostValue(float value, boolean save) {
        boostValue = value;
        if (save) preferences.putFloat("effect_boost_value", value);
        apply();
    }

    private void applyGroup() {
        // The effects are applied before the event is dispatched, so listeners see the new group
        // already audible.
        apply();
        AudioController.getInstance().dispatchEvent(new EffectGroupItem(getEffectGroup()));
    }

    // ---- what the effects get ----

    /** Bass boost strength, 0 to 1000: the equalizer's bass or the group's, the stronger one. */
    public int getAppliedBass() {
        // Example: equalizer on with bassStrength 0.25 gives 250; with group 0 on, max(250, 300)
        // gives 300. With the equalizer off and group 2 on, the result is 1000.
        int bass = equalizerEnabled ? Math.round(bassStrength * 1000) : 0;
        return effectEnabled ? Math.max(bass, GROUPS[effectType][0]) : bass;
    }

    public int getAppliedVirtualizer() {
        int virtual = equalizerEnabled ? Math.round(virtualizerStrength * 1000) : 0;
        return effectEnabled ? Math.max(virtual, GROUPS[effectType][1]) : virtual;
    }

    /** The reverb preset: the group's while a group is on, else the equalizer's. */
    public int getAppliedReverb() {
        // A group always overrides the equalizer's reverb; group 1, for example, yields
        // PRESET_NONE even when the equalizer's reverbMode is set.
        if (effectEnabled) return GROUPS[effectType][2];
        return equalizerEnabled ? reverbMode : PresetReverb.PRESET_NONE;
    }

    /** Loudness gain in millibels: volume boost and group boost give up to 10 dB each. */
    public int getAppliedLoudness() {
        // Each ratio of 1 adds 1000 millibels. For example, volume boost 0.5 plus a group boost of
        // 0.3 gives 800 mB (8 dB), and both at full give 2000. The group boost counts only while
        // the group is on.
        float boost = volumeBoostEnabled ? volumeBoost : 0f;
        if (effectEnabled && boostEnabled) boost += boostValue;
        return Math.round(boost * 1000);
    }

    void apply() {
        AudioController.getInstance().getSoundEffects().apply();
    }

    /** Playback runs: the effects go onto the player's current audio session. */
    public void onProgress(int position) {
        // The position is not used; after the first call for a given MediaPlayer, attachIfNeeded
        // returns at once.
        AudioController.getInstance().getSoundEffects().attachIfNeeded();
    }
}
