/*
 * Exercises the equalizer screen, its presets and saved user presets, the bass, virtualizer and
 * reverb knobs, effect groups, the equalizer widget, ten-band mode and the replay gain preamp.
 * Most tests first play a scanned track so the effects exist on the player's audio session, then
 * read those effect objects by reflection to check what the UI set. deviceEqualizer gives that
 * equalizer a five-band layout and a ±1500 mB range, so levels can be compared with fixed arrays.
 * restart clears EffectManager's singleton, and the next access reloads stored settings. Touch
 * helpers send down, move and up events, then idle the main looper so posted work has run.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.widget.EqualizerWidgetProvider;
import com.prisario.music.service.WidgetEqualizerService;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicPreferences;
import audio.EqualizerUtil;
import data.MusicManager;
import effect.SoundEffects;
import equalizer.EffectManager;
import theme.ThemeManager;

/** The equalizer, its presets and bands, the sound effects, the effect groups, the preamp. */
public class EqualizerTest extends AppTest {
    /** Centre frequencies (mHz) of a device's five-band equalizer. */
    private static final int[] DEVICE_BANDS = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};

    /** Plays the first of three scanned tracks, so the effects sit on the player's audio session. */
    private static void playTrack() {
        // Permission comes before the scan, so the three tracks are found and can be played.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        TestTracks.addThreeAndScan();
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        AudioController.getInstance().setMusicAndPlay(tracks, tracks.get(0), 1);
        // Waits until the equalizer object exists on the session before any test reads or changes
        // effects.
        TestTracks.waitFor(() -> effect("equalizer") != null);
    }

    /** An effect on the player's session (Robolectric lists only effects made on SDK 29 and lower). */
    private static <T> T effect(String field) {
        SoundEffects effects = AudioController.getInstance().getSoundEffects();
        // For "equalizer" the field is read from the object getEqualizer returns. Any other name
        // is read as a field of SoundEffects itself, such as bassBoost, virtualizer or reverb.
        return ReflectionHelpers.getField(field.equals("equalizer") ? effects.getEqualizer() : effects, field);
    }

    /** The session's equalizer, given a device's band layout and level range. */
    private static Equalizer deviceEqualizer() {
        Equalizer equalizer = effect("equalizer");
        // Parameters are set as raw arrays on the effect. The range -1500 to 1500 is in millibels,
        // so the ends are -15 dB and +15 dB.
        equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        for (int band = 0; band < DEVICE_BANDS.length; band++) {
            // Each band gets its centre frequency from DEVICE_BANDS, so presets are mapped onto
            // these five bands; 60_000 mHz is 60 Hz.
            equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{DEVICE_BANDS[band]});
        }
        return equalizer;
    }

    private static int[] levels(Equalizer equalizer) {
        int[] levels = new int[equalizer.getNumberOfBands()];
        // Band levels in millibels, in band order, for comparison with expected arrays.
        for (short band = 0; band < levels.length; band++) levels[band] = equalizer.getBandLevel(band);
        return levels;
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) and lifted. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and are 10 ms apart. The move jumps straight to the
        // end point rather than passing through points in between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        ShadowLooper.idleMainLooper();
    }

    private static ActivityEqualizer openFromSidebar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.slidingmenu_equalizer).performClick();
        // The sidebar entry must start ActivityEqualizer; its intent is then built into a real
        // activity.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEqualizer.class.getName(), next.getComponent().getClassName());
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SeekBar band(ActivityEqualizer activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.equalizer_recycler);
        // Only positions that are bound have holders, so this works for bands laid out on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.equalizer_item_seek);
    }

    @Test
    public void turningItOnAndChoosingAPresetSetsTheSessionsBands() {
        playTrack();
        Equalizer equalizer = deviceEqualizer();
        ActivityEqualizer activity = openFromSidebar();
        // The equalizer starts switched off, so its band sliders are disabled.
        assertFalse(band(activity, 0).isEnabled());
        // while it is off, a tap on the bands shows the hint to switch it on
        tap(activity, activity.findViewById(R.id.equalizer_recycler));
        // The hint is a popup window, read as the latest one the application showed.
        PopupWindow hint = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals(activity.getString(R.string.equalizer_enable_tip), ((TextView) hint.getContentView()).getText().toString());

        // The switch box turns the equalizer on, which enables the sliders and the session's
        // Equalizer.
        activity.findViewById(R.id.equalizer_box).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(band(activity, 0).isEnabled());
        assertTrue(equalizer.getEnabled());

        // the preset menu: "Classical" is the second row (the user's own effect is not listed)
        activity.findViewById(R.id.equalizer_effect_name).performClick();
        popupList().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // Classical mapped onto the device's five bands: 500, 300, -200, 400 and 400 mB.
        assertArrayEquals(new int[]{500, 300, -200, 400, 400}, levels(equalizer));
        assertEquals("Classical", text(activity, R.id.equalizer_effect_name));

        // the first band dragged to the top: the user's own effect takes the levels
        SeekBar first = band(activity, 0);
        // A drag from the left edge to the full width at mid height reaches the slider's top. Band
        // 0 goes to +1500 while the other bands keep Classical's levels.
        drag(first, 0, first.getHeight() / 2f, first.getWidth(), first.getHeight() / 2f);
        assertArrayEquals(new int[]{1500, 300, -200, 400, 400}, levels(equalizer));
        assertEquals("Custom", text(activity, R.id.equalizer_effect_name));
    }


    /** A tap on the middle of a view, through the screen's touch dispatch (raw = window coordinates). */
    private static void tap(ActivityEqualizer activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's origin in the window. Adding half the width and
        // half the height gives the centre in the coordinates the activity dispatches.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatched to the activity, not to the view, so the screen's own touch handling sees the
        // tap first.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks row position of the list dialog shown last. */
    private static void chooseInListDialog(int position) {
        ListView list = latestDialog().findViewById(android.R.id.list);
        // The row position is passed as both position and id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void clickPositive() {
        latestDialog().findViewById(R.id.dialog_button_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void menu(ActivityEqualizer activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the toolbar menu item as if chosen, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Past the knobs' 150 ms debounce. */
    private static void idleDebounce() {
        // Moves the main looper's clock on by 200 ms, running any work posted for that span.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A new process: the effect settings are read again from what was stored. */
    private static void restart() {
        // Only EffectManager is cleared. The effect objects on the playing session and the other
        // singletons stay as they are.
        ReflectionHelpers.setStaticField(EffectManager.class, "instance", null);
    }

    @Test
    public void bassVirtualizerAndReverbReachThePlayerAndSurviveARestart() {
        playTrack();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        activity.findViewById(R.id.equalizer_box).performClick();
        // the bass knob turned to the right (83 of 100), the virtualizer knob to the top (50)
        RotateStepBar bass = activity.findViewById(R.id.equalizer_bass_rotate);
        // The bass knob is dragged from its top centre to its right middle; the virtualizer below
        // is dragged from its centre straight up.
        drag(bass, bass.getWidth() / 2f, 0, bass.getWidth(), bass.getHeight() / 2f);
        // Each knob's change is allowed to land before the next knob moves, so both values are
        // applied.
        idleDebounce();
        RotateStepBar virtual = activity.findViewById(R.id.equalizer_virtual_rotate);
        drag(virtual, virtual.getWidth() / 2f, virtual.getHeight() / 2f, virtual.getWidth() / 2f, 0);
        idleDebounce();
        BassBoost bassBoost = effect("bassBoost");
        Virtualizer virtualizer = effect("virtualizer");
        // Strengths are on the effects' 0 to 1000 scale: knob 83 of 100 gives 830, and 50 gives
        // 500.
        assertEquals(830, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());
        assertEquals(500, virtualizer.getRoundedStrength());

        activity.findViewById(R.id.equalizer_reverb_layout).performClick();
        // The row position is the PRESET_MEDIUMHALL constant itself, and the same constant must
        // come back from the effect.
        chooseInListDialog(PresetReverb.PRESET_MEDIUMHALL);
        PresetReverb reverb = effect("reverb");
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, reverb.getPreset());
        assertEquals("Medium hall", text(activity, R.id.equalizer_reverb));

        // After the restart a new activity must read the switch, the bass progress and the reverb
        // name from storage.
        restart();
        ActivityEqualizer again = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        assertTrue(again.findViewById(R.id.equalizer_box).isSelected());
        assertEquals(83, ((RotateStepBar) again.findViewById(R.id.equalizer_bass_rotate)).getProgress());
        assertEquals("Medium hall", text(again, R.id.equalizer_reverb));

        // switched off, the effects are off and the bass group and reverb row are disabled
        again.findViewById(R.id.equalizer_box).performClick();
        // bassBoost and reverb were fetched before the restart, yet they follow the switch, so the
        // reloaded manager acts on the same session effects.
        assertFalse(bassBoost.getEnabled());
        assertFalse(reverb.getEnabled());
        assertFalse(again.findViewById(R.id.equalizer_bass_rotate).isEnabled());
        assertFalse(again.findViewById(R.id.equalizer_reverb_layout).isEnabled());
    }

    @Test
    public void anEffectGroupAndTheVolumeSlider() {
        playTrack();
        ActivityEqualizer equalizerScreen = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        // The effects menu item must open ActivityEffectGroup.
        menu(equalizerScreen, R.id.menu_equalizer_effects);
        Intent next = Shadows.shadowOf(equalizerScreen).getNextStartedActivity();
        assertEquals(ActivityEffectGroup.class.getName(), next.getComponent().getClassName());
        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.effect_group_recycle_view);
        SelectBox groupSwitch = activity.findViewById(R.id.effect_group_select);
        // No group is in use at first, so the header switch is off.
        assertFalse(groupSwitch.isSelected());

        // "3D rotate" (group 1, the second row) in use: the virtualizer at full strength
        TextView use = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.group_effect_item_use);
        use.performClick();
        ShadowLooper.idleMainLooper();
        Virtualizer virtualizer = effect("virtualizer");
        // 1000 is the virtualizer's full strength on its 0 to 1000 scale.
        assertEquals(1000, virtualizer.getRoundedStrength());
        assertTrue(virtualizer.getEnabled());
        assertEquals(activity.getString(R.string.in_use), use.getText().toString());
        // Using a group also turns on the header switch and shows that group's name.
        assertTrue(groupSwitch.isSelected());
        assertEquals(activity.getString(R.string.equalizer_effect_3d_rotate),
                text(activity, R.id.effect_group_name));

        // the header's switch turns the group off
        groupSwitch.performClick();
        ShadowLooper.idleMainLooper();
        // Turning the switch off disables the virtualizer and clears the row's selected state.
        assertFalse(virtualizer.getEnabled());
        assertFalse(use.isSelected());

        // the volume slider dragged to its end sets the music stream to its highest volume
        SeekBar volume = activity.findViewById(R.id.effect_group_volume_seek);
        // A drag from the left edge to the far right at mid height.
        drag(volume, 0, volume.getHeight() / 2f, volume.getWidth(), volume.getHeight() / 2f);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The slider's end must map to the music stream's maximum, whatever value that maximum
        // has.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aSavedPresetIsListedInTheMenuAndTheWidgetAndCanBeDeleted() {
        playTrack();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        activity.findViewById(R.id.equalizer_box).performClick();
        ShadowLooper.idleMainLooper();
        SeekBar first = band(activity, 0);
        // Dragging band 0 to the top makes the levels custom, which selects the save icon.
        drag(first, 0, first.getHeight() / 2f, first.getWidth(), first.getHeight() / 2f);
        View icon = activity.findViewById(R.id.equalizer_effect_icon);
        assertTrue(icon.isSelected());

        // the save icon asks for a name: empty and taken names are refused
        icon.performClick();
        EditText name = (EditText) ((ViewGroup) latestDialog().findViewById(R.id.dialog_custom_container)).getChildAt(0);
        // The name is still empty, so the positive button is refused with a toast and the dialog
        // stays.
        clickPositive();
        assertEquals(activity.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        // Names clash regardless of case: "classical" is refused because Classical exists.
        name.setText("classical");
        clickPositive();
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("Mine");
        clickPositive();
        // Accepted: the dialog closes, the new preset is in use and the save icon is no longer
        // selected.
        assertFalse(latestDialog().isShowing());
        assertEquals("Mine", text(activity, R.id.equalizer_effect_name));
        assertFalse(icon.isSelected());

        // the widget's list shows it, in the accent colour as the effect in use
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetEqualizerService.class)
                .onGetViewFactory(new Intent());
        factory.onCreate();
        // 24 rows are the 23 effects left after a delete below plus Mine, and Mine is last at
        // index 23.
        assertEquals(24, factory.getCount());
        // Each RemoteViews row is applied onto a real view, so its text and text colour can be
        // read.
        TextView row = (TextView) factory.getViewAt(23).apply(activity, new FrameLayout(activity))
                .findViewById(R.id.widget_equalizer_item_name);
        assertEquals("Mine", row.getText().toString());
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), row.getCurrentTextColor());

        // a long press on a built-in preset offers nothing; on "Mine" it offers to delete it
        icon.performClick();
        Dialog before = latestDialog();
        // Comparing the latest dialog before and after the long press shows that no new dialog
        // opened.
        popupList().getOnItemLongClickListener().onItemLongClick(popupList(), null, 0, 0);
        assertEquals(before, latestDialog());
        icon.performClick();
        // Mine is at popup row 22 but widget index 23, because the popup leaves out the user's own
        // effect.
        popupList().getOnItemLongClickListener().onItemLongClick(popupList(), null, 22, 22);
        clickPositive();
        // Deleting the preset in use falls back to the user's own effect.
        assertEquals("Custom", text(activity, R.id.equalizer_effect_name));
        assertEquals(23, EffectManager.getInstance().getEffects().size());
        // stored: after a restart the list holds the user's own levels and not "Mine"
        TestTracks.waitFor(() -> {
            restart();
            return EffectManager.getInstance().getEffects().size() == 23;
        });
        // Effect 0 is the user's own, still stored with band 0 at 1500 from the earlier drag.
        assertEquals(1500, EffectManager.getInstance().getEffects().get(0).getBandLevel(0));
    }

    @Test
    public void theEqualizerWidgetIsOfferedShowsThePresetsAndARowTapSelectsOne() {
        playTrack();
        Equalizer equalizer = deviceEqualizer();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        activity.findViewById(R.id.equalizer_box).performClick();
        ActivityWidget screen = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView offered = screen.findViewById(R.id.recycler_view);
        // The equalizer is the third offered widget, matching the third entry of
        // WidgetItem.getItems.
        assertEquals(screen.getString(R.string.equalizer), text(offered.getChildAt(2), R.id.widget_item_title));
        // with its own preview, not the play queue widget's
        ImageView preview = offered.getChildAt(2).findViewById(R.id.widget_item_preview);
        // getCreatedFromResId tells which drawable resource the preview was loaded from.
        assertEquals(R.drawable.widget_preview_equalizer, Shadows.shadowOf(preview.getDrawable()).getCreatedFromResId());

        // the widget's list is WidgetEqualizerService's: a row per effect (the host builds views anew)
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(activity));
        // With views rebuilt on every update, the shadow builds the list again from the widget's
        // RemoteViews.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        ListView list = (ListView) widgets.getViewFor(widgets.createWidget(EqualizerWidgetProvider.class, R.layout.widget_equalizer));
        // The widget list includes the user's own effect, so Classical is at index 2 here but at
        // row 1 in the screen's popup.
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Classical", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

        // a tap on "Classical", as the launcher sends it: the list's template with the row's fill-in
        activity.sendBroadcast(new Intent(activity, EqualizerWidgetProvider.class)
                .setAction(EqualizerWidgetProvider.ACTION_SELECT_EFFECT).putExtra("effect_index", 2));
        ShadowLooper.idleMainLooper();
        // These are the same Classical levels as when it is chosen on the screen, and the open
        // screen updates its name to match.
        assertArrayEquals(new int[]{500, 300, -200, 400, 400}, levels(equalizer));
        assertEquals("Classical", text(activity, R.id.equalizer_effect_name));
        // the list reloaded marks it
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetEqualizerService.class)
                .onGetViewFactory(new Intent());
        factory.onCreate();
        // Applied with the list as parent. The row's text colour, the theme's accent, marks the
        // effect in use.
        TextView row = (TextView) factory.getViewAt(2).apply(activity, list);
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), row.getCurrentTextColor());
    }

    @Test
    public void tenBandsAndTheLevelsAtTheEnds() {
        playTrack();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        activity.findViewById(R.id.equalizer_box).performClick();
        // Row 1 of the type list switches the equalizer to ten bands.
        menu(activity, R.id.menu_equalizer_type);
        chooseInListDialog(1);
        RecyclerView bands = activity.findViewById(R.id.equalizer_recycler);
        assertEquals(10, bands.getAdapter().getItemCount());

        // in ten-band mode a slider moves its own band only; its ends are -15 dB and +15 dB
        SeekBar second = band(activity, 1);
        // Band 1, dragged from its centre to the left edge, reaches the bottom at -1500. Band 2,
        // dragged far past its right edge, stops at the top at +1500.
        drag(second, second.getWidth() / 2f, second.getHeight() / 2f, 0, second.getHeight() / 2f);
        drag(band(activity, 2), 0, 0, 10_000, 0);
        // This array is asserted again below without being fetched again, so the later check
        // relies on it following the state.
        int[] levels = EffectManager.getInstance().getEqualizerState().getLevels();
        assertArrayEquals(new int[]{0, -1500, 1500, 0, 0, 0, 0, 0, 0, 0}, levels);
        View item = bands.findViewHolderForAdapterPosition(1).itemView;
        // The value label is in whole dB, so -1500 mB shows as -15; this band's frequency label
        // reads 62Hz.
        assertEquals("-15", text(item, R.id.equalizer_item_value));
        assertEquals("62Hz", text(item, R.id.equalizer_item_text));

        // back to five bands: a shown band stands for two, and shows the first one's level
        menu(activity, R.id.menu_equalizer_type);
        chooseInListDialog(0);
        assertEquals(5, bands.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        // Shown band 0 stands for ten-band bands 0 and 1 and shows band 0's level, 0, so its
        // progress is half the maximum.
        assertEquals(band(activity, 0).getMax() / 2, band(activity, 0).getProgress());
        drag(band(activity, 0), 0, 0, 10_000, 0);
        // Dragging shown band 0 to the top sets both of its bands to 1500, replacing band 1's
        // -1500. Band 2 keeps its 1500.
        assertArrayEquals(new int[]{1500, 1500, 1500, 0, 0, 0, 0, 0, 0, 0}, levels);
        // The helpers match the slider ends: ratio 0 is -1500 mB, and 1500 mB is fraction 1.
        assertEquals(-1500, EqualizerUtil.ratioToLevel(0f));
        assertEquals(1f, EqualizerUtil.toFraction(1500), 0f);
    }

    @Test
    public void theReplayGainPreampIsKeptAndApplied() {
        playTrack();
        Equalizer equalizer = deviceEqualizer();
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_replay_gain_mode).performClick();
        // Row 1 of the mode list chooses the track mode.
        chooseInListDialog(1);
        assertEquals(settings.getString(R.string.replay_gain_track),
                text(settings.findViewById(R.id.preference_replay_gain_mode), R.id.preference_item_summary));

        settings.findViewById(R.id.preference_replay_gain_preamp).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = latestDialog();
        SeekBar withoutTag = dialog.findViewById(R.id.without_tag_seek);
        // The progress is set directly to 6/10 of the maximum, and the label must read +3.0dB.
        withoutTag.setProgress(withoutTag.getMax() * 6 / 10);
        assertEquals("+3.0dB", text(dialog.getWindow().getDecorView(), R.id.without_tag_text));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        // the equalizer is off: the preamp alone shifts every band
        assertArrayEquals(new int[]{300, 300, 300, 300, 300}, levels(equalizer));
        assertTrue(equalizer.getEnabled());

        // kept: the dialog opened again shows it
        settings.findViewById(R.id.preference_replay_gain_preamp).performClick();
        ShadowLooper.idleMainLooper();
        SeekBar again = latestDialog().findViewById(R.id.without_tag_seek);
        // Progress may round when the value is stored and read back, so a difference of 1 is
        // allowed.
        assertEquals(again.getMax() * 6 / 10, again.getProgress(), 1);
        // The preamp without tags is stored in dB under preamp_without_tag.
        assertEquals(3f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f), 0.01f);
    }

    private static void assertArrayEquals(int[] expected, int[] actual) {
        // Comparing the toString forms shows both whole arrays in the failure message.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView popupList() {
        // Reads the list from the latest popup the application showed, so the popup must be opened
        // first.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.popup_menu_list);
    }
}
