/*
 * Robolectric tests that drive the audio cutter, the sleep timer, drive mode, the widgets and
 * shake control through their screens. playThree sets up playback: it scans three tracks and
 * starts the queue through AudioController. Before that, it registers a ShadowMediaPlayer create
 * listener, so a test can later end the playing track. idle() advances the main looper clock, then
 * delivers each recorded MusicPlayService start to one service controller, since Robolectric
 * records service starts without running them. The cutter tests add a WAV track whose PCM the
 * shadow media extractor supplies, and they check clip files in AppPaths.getClipDir() by their
 * byte length.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityDriveRemind;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.widget.MusicListWidgetProvider;
import com.prisario.music.model.soundclip.TimeEditText;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetMusicService;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.AudioController;
import app.audio.PlayerStateNotifier;
import app.audio.ShakeController;
import app.core.MusicPreferences;
import app.dialog.ShakeLevelDialog;
import common.AppPaths;
import data.MusicManager;
import dialog.DialogUtils;
import theme.ThemeManager;

/** The audio cutter, the sleep timer, drive mode, widgets, the lock screen and shake. */
public class ToolsTest extends AppTest {
    /**
     * Sample rate of the test PCM; with one 16-bit channel, one second is RATE * 2 = 32000 bytes.
     */
    private static final int RATE = 16000;

    /** The app keeps its dialogs in a static list: a dialog left open must not outlive its test. */
    @After
    public void closeDialogs() {
        DialogUtils.dismissAll();
    }

    /** A 5 s mono 16-bit WAV track in the library; the media extractor reads its PCM. */
    private static Music addWavTrack() {
        // A 5000 ms track in the tags and media info; the scan below lists it.
        File file = TestTracks.add("Music", "song.wav", "Song", "Ann", "First", 5000);
        // One audio/raw channel at RATE, RATE * 2 * 5 = 160000 zero bytes, which is 5 s of
        // silence.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/raw", RATE, 1), new byte[RATE * 2 * 5]);
        TestTracks.scan();
        // Returns the scanned entry titled Song, or null if the scan didn't list it.
        for (Music m : MusicManager.getInstance().getMusicList(-1)) if (m.getTitle().equals("Song")) return m;
        return null;
    }

    @Test
    public void cutsOneToThreeSecondsIntoAClipTheLibraryLists() throws Exception {
        Music song = addWavTrack();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on the host; the editor is built from it on the next
        // lines.
        ActivityAudioEditor.start(host, song);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        // The end of the range is set only after the editor has read the track length, which it
        // reports as the fields' maximum time.
        TestTracks.waitFor(() -> start.getMaxTime() == 5000);
        start.setText("00:01.00");
        // Typed text becomes the field's time only through commitInput.
        start.commitInput();
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        end.setText("00:03.00");
        end.commitInput();
        save(editor);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // The name field is the first child of the dialog's custom container and starts out as the
        // track title.
        EditText name = (EditText) ((ViewGroup) nameDialog.findViewById(R.id.dialog_custom_container)).getChildAt(0);
        assertEquals("Song", name.getText().toString());
        // A blank name is refused with a toast and the dialog stays open.
        name.setText("  ");
        nameDialog.findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(editor.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        name.setText("Song");
        new File(AppPaths.getClipDir()).mkdirs();
        // An empty Song.wav in the clip folder makes "Song" a taken name.
        new File(AppPaths.getClipDir() + "Song.wav").createNewFile();
        nameDialog.findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(editor.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("Chorus");
        nameDialog.findViewById(R.id.dialog_button_positive).performClick();
        TestTracks.waitFor(editor::isFinishing);
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        File clip = new File(AppPaths.getClipDir() + "Chorus.wav");
        // A 44-byte WAV header plus 2 s * 16000 samples * 2 bytes gives 44 + 64000 = 64044 bytes
        // for the 1-3 s cut.
        assertEquals(44 + 2 * RATE * 2, clip.length());
        Music listed = null;
        // The clip is found in the library by its path; if it is missing, the next line fails with
        // NullPointerException.
        for (Music m : MusicManager.getInstance().getMusicList(-1)) if (m.getPath().equals(clip.getAbsolutePath())) listed = m;
        assertEquals("Chorus", listed.getTitle());
        assertEquals(2000, listed.getDuration());
        assertEquals(clip.length(), listed.getSize());
    }

    @Test
    public void anEndTimeStillBeingTypedIsTheOneTheClipIsSavedWith() throws Exception {
        ActivityAudioEditor editor = openEditor(addWavTrack());
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        TestTracks.waitFor(() -> end.getMaxTime() == 5000);
        end.requestFocus();
        end.setText("00:02.00");
        save(editor);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) nameDialog.findViewById(R.id.dialog_custom_container)).getChildAt(0)).setText("Intro");
        nameDialog.findViewById(R.id.dialog_button_positive).performClick();
        TestTracks.waitFor(editor::isFinishing);
        assertEquals(44 + 2 * RATE * 2, new File(AppPaths.getClipDir() + "Intro.wav").length());
    }

    private static ActivityAudioEditor openEditor(Music song) {
        // Builds the intent by hand, with the track in a bundle under music_bundle, so the editor
        // opens even for a track that start() would refuse.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", song);
        intent.putExtra("music_bundle", bundle);
        return Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
    }

    private static void save(ActivityAudioEditor editor) {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.trim_save, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCutterRefusesWhatItCannotCut() throws Exception {
        // a format it can't write never opens the editor
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Music flac = new Music();
        flac.setPath("/sdcard/Music/song.flac");
        ActivityAudioEditor.start(host, flac);
        // The flac case shows start() checks the file extension before opening anything.
        assertEquals("The flac format can't be cut", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());

        // a track the extractor can't read leaves every control off, and saving does nothing
        TestTracks.add("Music", "broken.wav", "Broken", "Ann", "First", 5000);
        TestTracks.scan();
        // Takes the first listed track, expected to be broken.wav, the only track added so far in
        // this test.
        ActivityAudioEditor broken = openEditor(MusicManager.getInstance().getMusicList(-1).get(0));
        TestTracks.waitFor(() -> broken.getString(R.string.audio_editor_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(broken.findViewById(R.id.audio_editor_play).isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        save(broken);
        // The latest dialog is unchanged, so saving opened none.
        assertEquals(before, ShadowDialog.getLatestDialog());

        Music song = addWavTrack();
        ActivityAudioEditor editor = openEditor(song);
        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        TestTracks.waitFor(() -> start.getMaxTime() == 5000);
        // a typed end before the start snaps to the start: an empty range is refused
        start.setText("00:02.00");
        start.commitInput();
        end.setText("00:01.00");
        end.commitInput();
        // An end typed before the start snaps to the start, leaving an empty 2-2 s range.
        assertEquals("00:02.00", end.getText().toString());
        save(editor);
        // Saving the empty range shows the clip error dialog.
        assertEquals(editor.getString(R.string.song_clip_error),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));

        // with short tracks hidden, a clip shorter than the limit is warned about first; "yes" shows them
        MusicPreferences.getInstance().setIgnore60Seconds(true);
        end.setText("00:04.00");
        end.commitInput();
        save(editor);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.audio_editor_warning), text(warning.getWindow().getDecorView(), R.id.dialog_message));
        // Yes turns the hiding off and goes on to the save dialog.
        warning.findViewById(R.id.dialog_button_positive).performClick();
        assertFalse(MusicPreferences.getInstance().isIgnore60Seconds());
        assertEquals(editor.getString(R.string.save), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title));
    }

    /**
     * Created at the first MusicPlayService start seen by idle() and reused, so every start
     * command reaches one service instance.
     */
    private ServiceController<MusicPlayService> service;
    /**
     * Shadow of the most recently created MediaPlayer, set by playThree's listener; used to fire
     * song completion.
     */
    private ShadowMediaPlayer mediaPlayer;

    private void idle(long ms) {
        // Advances the main looper clock by ms, running every task due within that time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Intent intent;
        // Drains every recorded service start, including starts made while earlier commands ran.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Starts of any other service are skipped.
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(MusicPlayService.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(MusicPlayService.class, intent).create();
            // Every command goes with start id 1; the idle after it runs what the service posted.
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Alpha, Beta, Gamma in the queue, the given one playing. */
    private AudioController playThree(int index) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The listener is set before playback, so the player made for it is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        TestTracks.addThreeAndScan();
        List<Music> all = MusicManager.getInstance().getMusicList(-1);
        AudioController controller = AudioController.getInstance();
        controller.setMusicAndPlay(all, all.get(index), 2);
        // 100 ms lets the service start and the player begin.
        idle(100);
        assertTrue(controller.isPlaying());
        return controller;
    }

    @Test
    public void aOneMinuteSleepTimerStopsPlaybackWhenTheClockPassesIt() {
        AudioController controller = playThree(0);
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        sleep.findViewById(R.id.sleep_item_operation_1).performClick();
        ListView operations = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Operation item 0 is Stop playback, as the label then shows.
        operations.performItemClick(null, 0, 0);
        assertEquals("Stop playback", text(sleep, R.id.sleep_item_operation_text));

        sleep.findViewById(R.id.sleep_item_custom).performClick();
        ((EditText) sleep.findViewById(R.id.sleep_item_custom_edit)).setText("1");
        // Typing alone sets no timer; it starts when the screen is left with back.
        assertEquals(0, PlayerStateNotifier.getInstance().getTimerMinutes());
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        assertEquals("Music stops in 1 minutes", ShadowToast.getTextOfLatestToast());
        // At 58 s the music still plays, and by 61 s it has stopped; the current track stays
        // Alpha, so the timer stopped playback rather than moving on.
        idle(58_000);
        assertTrue(controller.isPlaying());
        idle(3_000);
        assertFalse(controller.isPlaying());
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertEquals(PlayerStateNotifier.STATE_OFF, PlayerStateNotifier.getInstance().getSleepMode());
    }

    @Test
    public void theSleepScreenKeepsOrReplacesTheTimerAndCanWaitForTheSongToEnd() {
        AudioController controller = playThree(0);
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        sleep.findViewById(R.id.sleep_item_30).performClick();
        sleep.onBackPressed();
        assertEquals(30, PlayerStateNotifier.getInstance().getTimerMinutes());

        // opened again: 30 is checked; leaving without a choice keeps the running timer
        sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        // The running 30-minute timer shows as checked when the screen opens again.
        assertTrue(sleep.findViewById(R.id.sleep_item_30_check).isSelected());
        idle(60_000);
        sleep.onBackPressed();
        // One minute passed while the screen was open; leaving without a choice leaves 29 minutes,
        // give or take 1 s.
        assertEquals(29 * 60_000, PlayerStateNotifier.getInstance().getSleepTimeLeft(), 1000);

        // a custom time that is no number is refused and the screen stays
        sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        ((EditText) sleep.findViewById(R.id.sleep_item_custom_edit)).setText("");
        // Back with an empty custom time is refused: the screen stays and an input error toast
        // shows.
        sleep.onBackPressed();
        assertFalse(sleep.isFinishing());
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // "close" turns the timer off
        sleep.findViewById(R.id.sleep_item_close).performClick();
        sleep.onBackPressed();
        assertEquals(PlayerStateNotifier.STATE_OFF, PlayerStateNotifier.getInstance().getSleepMode());
        assertEquals(sleep.getString(R.string.sleep_close), ShadowToast.getTextOfLatestToast());

        // "after the song": the time is up while playing, so the timer waits for the song to end,
        // then the default operation quits the player
        sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        // Operation 2 waits for the song to end, and the 10-minute item sets the time.
        sleep.findViewById(R.id.sleep_item_operation_2).performClick();
        sleep.findViewById(R.id.sleep_item_10).performClick();
        sleep.onBackPressed();
        // 2 s past the ten minutes, the timer is waiting because a song is still playing.
        idle(10 * 60_000 + 2000);
        assertEquals(PlayerStateNotifier.STATE_WAITING, PlayerStateNotifier.getInstance().getSleepMode());
        assertTrue(controller.isPlaying());
        // Ending the song through the fake player's completion listener lets the waiting timer run
        // its operation.
        mediaPlayer.invokeCompletionListener();
        idle(1500);
        assertFalse(controller.isPlaying());
        assertEquals(PlayerStateNotifier.STATE_OFF, PlayerStateNotifier.getInstance().getSleepMode());
    }

    /** The title on the page the pager shows. */
    private static String shownTitle(LoopViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also lays out neighbour pages, so the shown one is the child whose left
            // edge equals the scroll offset.
            if (page.getLeft() == pager.getScrollX()) return text(page, R.id.drive_mode_title);
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void driveModeAfterItsWarningShowsThePlayingTrackAndItsButtonsAct() {
        AudioController controller = playThree(1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The first start of drive mode goes to the warning screen, not to drive mode.
        ActivityDriveMode.start(host);
        Intent warningIntent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), warningIntent.getComponent().getClassName());
        ActivityDriveRemind warning = Robolectric.buildActivity(ActivityDriveRemind.class, warningIntent).setup().get();
        warning.findViewById(R.id.drive_warning_confirm).performClick();
        assertTrue(warning.isFinishing());
        Intent driveIntent = Shadows.shadowOf(warning).getNextStartedActivity();
        assertEquals(ActivityDriveMode.class.getName(), driveIntent.getComponent().getClassName());

        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class, driveIntent).setup().get();
        idle(100);
        LoopViewPager pager = drive.findViewById(R.id.music_info_pager);
        // Beta is at queue index 1; its 200000 ms shows as 3:20.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Beta", shownTitle(pager));
        assertEquals("3:20", text(drive, R.id.drive_mode_total_time));

        drive.findViewById(R.id.drive_mode_next).performClick();
        idle(100);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        // The pager follows the track change to page 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Gamma", shownTitle(pager));
        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        idle(500);
        assertFalse(controller.isPlaying());
        // The play/pause button is unselected while paused.
        assertFalse(drive.findViewById(R.id.drive_mode_play_pause).isSelected());
        drive.findViewById(R.id.drive_mode_previous).performClick();
        idle(100);
        assertEquals("Beta", shownTitle(pager));
        // a swipe to the next page plays its track
        pager.beginFakeDrag();
        // Dragging left by 70% of the width settles on the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle(1000);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());

        // once confirmed, the warning is not shown again
        ActivityDriveMode.start(host);
        // Once confirmed, the warning is not shown again, and start goes straight to drive mode.
        assertEquals(ActivityDriveMode.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWidgetsAreListedFollowTheTrackAndTheListWidgetShowsAndPlaysTheQueue() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityWidget screen = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        // Three widget kinds are listed; the first two are checked by title.
        assertEquals(3, list.getChildCount());
        assertEquals(screen.getString(R.string.widget_music), text(list.getChildAt(0), R.id.widget_item_title));
        assertEquals(screen.getString(R.string.widget_music_list), text(list.getChildAt(1), R.id.widget_item_title));
        list.getChildAt(1).performClick();
        // Tapping the list widget's entry only asks the user to add it by hand.
        assertEquals(screen.getString(R.string.widget_add_manually), ShadowToast.getTextOfLatestToast());

        AudioController controller = playThree(0);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, which shows the playing track, Alpha.
        int id = widgets.createWidget(MusicListWidgetProvider.class, R.layout.widget_music_list);
        assertEquals("Alpha", text(widgets.getViewFor(id), R.id.widget_title));
        controller.playNext();
        idle(100);
        // After playNext the widget shows Beta.
        assertEquals("Beta", text(widgets.getViewFor(id), R.id.widget_title));

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetMusicService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetMusicService.class));
        factory.onCreate();
        assertEquals(3, factory.getCount());
        // Row index 2 shows position "3" (numbered from 1), Gamma, and its artist Bob.
        View row = factory.getViewAt(2).apply(app, new FrameLayout(app));
        assertEquals("3", text(row, R.id.music_item_position));
        assertEquals("Gamma", text(row, R.id.music_item_title));
        assertEquals("Bob", text(row, R.id.music_item_extra));
        // Only the playing row's title takes the theme colour; the others do not.
        int playing = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        View current = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals(playing, ((TextView) current.findViewById(R.id.music_item_title)).getCurrentTextColor());
        assertNotEquals(playing, ((TextView) row.findViewById(R.id.music_item_title)).getCurrentTextColor());

        // a tapped row (the list's template with the row's fill-in) plays that row
        app.sendBroadcast(new Intent(app, MusicListWidgetProvider.class).setAction(MusicListWidgetProvider.ACTION_PLAY_AT)
                .putExtra("music_action_data", 2));
        idle(100);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void aShakeOverTheChosenLevelPlaysTheNextTrack() {
        AudioController controller = playThree(0);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager gets an accelerometer, so ShakeController has a sensor to
        // listen to.
        Shadows.shadowOf(sensors).addSensor(accelerometer);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_shake_change_music).performClick();
        // Switching the setting on registers ShakeController as a listener.
        assertTrue(Shadows.shadowOf(sensors).hasListener(ShakeController.getInstance()));

        // the hardest level: a shake must pass 25 m/s² beyond gravity
        settings.findViewById(R.id.preference_shake_level).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShakeLevelDialog) dialog = f.getView();
        }
        SeekBar seek = dialog.findViewById(R.id.shake_level_seek);
        // The bar counts from 0 and the shown level is progress + 1, so the default is level 8;
        // eight minus clicks bring progress to 0, level "1".
        assertEquals(8, seek.getProgress() + 1);
        for (int i = 0; i < 8; i++) dialog.findViewById(R.id.shake_level_minus).performClick();
        assertEquals(0, seek.getProgress());
        assertEquals("1", text(dialog, R.id.shake_level_number));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Level 1 is stored as 0.
        assertEquals(0f, MusicPreferences.getInstance().getShakeLevel(), 0f);
        assertEquals("1", text(settings.findViewById(R.id.preference_shake_level), R.id.preference_item_summary));

        idle(1000);
        // A push 20 beyond gravity stays under the 25 threshold and changes nothing; 26 passes it
        // and plays Beta.
        shake(sensors, accelerometer, 20);
        idle(100);
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        shake(sensors, accelerometer, 26);
        idle(100);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        // one shake a second
        shake(sensors, accelerometer, 26);
        idle(100);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());

        // turned off, the accelerometer is let go
        settings.findViewById(R.id.preference_shake_change_music).performClick();
        // Switching the setting off unregisters the listener.
        assertFalse(Shadows.shadowOf(sensors).hasListener(ShakeController.getInstance()));
    }

    private static void shake(SensorManager sensors, Sensor accelerometer, float force) {
        // x and y are 0; z is gravity plus the force, so force is the amount beyond gravity.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + force}).build());
    }
}
