/*
 * Drives the settings screen under Robolectric with one test per group of rows. Each test clicks a
 * row, answers the dialog or list it opens, drains the main looper, and then checks one of three
 * things: the row's state, the stored preference, or what the choice changes elsewhere (main
 * screen tabs, lock screen, notification, published media metadata). Helpers open the screen
 * either directly or through the main screen's sidebar; the sidebar route also keeps that main
 * activity in a field for later checks. Every clicking helper ends by idling the main looper, so
 * posted work has run before assertions. Update tests set the server address by system property
 * before any screen is built.
 */
package com.eliferun.music;

import static com.eliferun.music.NowPlayingTest.idleFor;
import static com.eliferun.music.NowPlayingTest.tap;
import static com.eliferun.music.NowPlayingTest.tapTrackOnMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.LockScreenActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import app.audio.AudioController;
import app.audio.LockScreenController;
import app.core.MusicPreferences;
import app.dialog.SimultaneousTipDialog;
import audio.EqualizerUtil;
import data.MusicManager;
import theme.ThemeManager;
import update.UpdateServer;

/** The settings screen; each section's choice changes what it shows and what it governs, and is kept. */
public class SettingsTest extends AppTest {
    /**
     * Set only by openFromSidebar, so it stays null in tests that open the screen with open(); the
     * tab and hidden-folder tests read it after a change made on the settings screen.
     */
    private MainActivity main;

    /** The app's main screen, then its sidebar's settings entry. */
    private ActivityController<ActivitySetting> openFromSidebar() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // In Robolectric the sidebar click only records an intent; the settings activity is then
        // built from that recorded intent, so it gets whatever extras the main screen put on it.
        main.findViewById(R.id.slidingmenu_setting).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // Checks the target class here, so a miswired sidebar entry fails at this line instead of
        // at a later view lookup on the wrong screen.
        assertEquals(ActivitySetting.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class, next).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Builds the settings screen with no main screen behind it. Tests use it where only the rows
     * matter, or to show that a stored choice appears on a fresh instance.
     */
    private static ActivitySetting open() {
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Draining the looper after the click lets posted handlers run (dialogs, preference writes,
     * broadcasts) before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view passed is null, and position and id are both the index, so the list's listener sees
     * index n either way. This works only while the latest dialog holds an android.R.id.list.
     */
    private static void chooseInListDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of whichever dialog was shown last, so callers must call it
     * right after the click that opens the dialog they mean.
     */
    private static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches the whole window through the decor view; the cast throws ClassCastException if the
     * id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Finds the row first and then its child. Preference rows reuse the same child ids, so
     * searching the activity for preference_item_summary would return the first row's summary.
     */
    private static String summary(Activity activity, int rowId) {
        return text(activity.findViewById(rowId), R.id.preference_item_summary);
    }

    private static String tips(Activity activity, int rowId) {
        return text(activity.findViewById(rowId), R.id.preference_item_tips);
    }

    /**
     * Returns false when no dialog has been shown yet or the latest one has no message view. That
     * lets waitFor poll it while an update check is still running on another thread.
     */
    private static boolean latestDialogSays(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.dialog_message) != null
                && text(dialog.getWindow().getDecorView(), R.id.dialog_message).contains(words);
    }

    /** The update stand-in on a free port, where the app's update checks go. */
    private static UpdateServer startUpdateServer() throws Exception {
        // Binding port 0 makes the OS pick a free port. The socket is closed in the
        // try-with-resources so UpdateServer can bind that same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the calling tests build any activity, so the update check the screen starts
        // reads this address.
        System.setProperty("update.server", "http://127.0.0.1:" + port);
        UpdateServer server = new UpdateServer(port);
        server.start();
        return server;
    }

    /** The system's side of the media session: the metadata the app publishes, whose title Bluetooth devices show. */
    @Implements(MediaSession.class)
    public static class PublishedSession extends ShadowMediaSession {
        /**
         * Static, so the test can read what the app published without holding a reference to the
         * session the app created.
         */
        private static MediaMetadata metadata;

        /**
         * Takes the place of MediaSession.setMetadata while this shadow is active; each call
         * overwrites the previous value, so only the latest metadata is kept.
         */
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            PublishedSession.metadata = metadata;
        }

        /**
         * Null until the app has published any metadata, which lets the lyric test poll until a
         * title shows up.
         */
        static String title() {
            return metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        }
    }

    /** A track playing, picked on the main screen; then the settings from the sidebar. */
    private ActivitySetting playAndOpenSettings() {
        // Playback must be running before the screen opens; the sidebar route then builds a new
        // main screen on top of the player state.
        TestTracks.addThreeAndScan();
        tapTrackOnMainScreen("Alpha");
        return openFromSidebar().get();
    }

    /** The screen goes off: the action of the screen this starts, null when none. */
    private static String screenOff() {
        // Sent to the whole application, as the system would send it. getNextStartedActivity pops
        // the intent, so each call sees only what this broadcast started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void aBluetoothConnectionPlaysOnlyWhileItsSwitchIsOn() {
        // Granted first so that turning the switch on goes straight through instead of stopping at
        // a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ActivitySetting activity = playAndOpenSettings();
        Intent connected = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // The row is a toggle: the first pass turns it on and the second turns it off. Each pass
        // pauses first, so the connected broadcast is the only thing that could start playback.
        for (boolean on : new boolean[]{true, false}) {
            AudioController.getInstance().pause();
            idleFor(500);
            click(activity, R.id.preference_bluetooth_auto_start);
            activity.sendBroadcast(connected);
            idleFor(500);
            assertEquals(on, AudioController.getInstance().isPlaying());
        }
    }

    @Test
    @Config(shadows = PublishedSession.class)
    public void bluetoothLyricsSendTheLinePlayingAsTheTitle() throws Exception {
        File audio = TestTracks.add("Music/First", "song.mp3", "Song", "Ann", "First", 180_000);
        // The .lrc file sits beside the mp3 with the same base name and is written before the
        // scan. Its lines are stamped at 1.00 s and 3.00 s.
        Files.write(new File(audio.getParentFile(), "song.lrc").toPath(), "[00:01.00]Line one\n[00:03.00]Line two\n".getBytes());
        TestTracks.scan();
        ActivitySetting activity = openFromSidebar().get();
        // The switch asks for confirmation, so the positive click is what turns it on. It is on
        // before the track starts.
        click(activity, R.id.preference_bluetooth_lyric);
        clickPositive();
        tapTrackOnMainScreen("Song");
        // Playback starts asynchronously, so this polls in 100 ms steps until the first lyric line
        // is published as the title.
        TestTracks.waitFor(() -> {
            idleFor(100);
            return "Line one".equals(PublishedSession.title());
        });
        // The first line appears at 1.0 s or later; 2500 ms more brings playback to at least 3.5
        // s, past the 3.00 stamp of the second line.
        idleFor(2500);
        assertEquals("Line two", PublishedSession.title());
        // off: the track's own title again
        click(activity, R.id.preference_bluetooth_lyric);
        idleFor(1000);
        assertEquals("Song", PublishedSession.title());
    }

    @Test
    public void theKeepAliveRowShowsItIsOffYetATapAsksForThePermission() {
        ActivityController<ActivitySetting> controller = openFromSidebar();
        ActivitySetting activity = controller.get();
        PreferenceItemView keepAlive = activity.findViewById(R.id.preference_keep_alive_background);
        View title = keepAlive.findViewById(R.id.preference_item_title);
        // A disabled title is how the row shows that the app is still under battery optimisation.
        assertFalse(title.isEnabled());
        tap(keepAlive);
        assertEquals(activity.getString(R.string.avoid_stop_content),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        clickPositive();
        // The positive button of the explanation dialog opens the system request for the
        // exemption.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // allowed there, back on the screen the row shows on
        Shadows.shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // A pause and resume is enough for the row to re-check the exemption; a disabled title
        // turning enabled proves the check runs on resume.
        controller.pause().resume();
        assertTrue(title.isEnabled());
        tap(keepAlive);
        // Once exempt, a tap no longer asks; it only shows a success toast.
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAFreshInstallTheLockScreenRowShowsWhatTheScreenGoingOffDoes() {
        ActivitySetting activity = playAndOpenSettings();
        View row = activity.findViewById(R.id.preference_lock_screen);
        // On a fresh install the row starts selected, and screen-off starts the lock screen with
        // ACTION_LOCK_SCREEN.
        assertTrue(row.isSelected());
        assertEquals(LockScreenController.ACTION_LOCK_SCREEN, screenOff());
        // the first tap turns it off
        click(activity, R.id.preference_lock_screen);
        assertFalse(row.isSelected());
        // With the row off, screen-off starts no activity at all, so screenOff returns null.
        assertNull(screenOff());
    }

    @Test
    public void turningTheLockScreenOffFromItsOwnMenuTurnsTheRowOff() {
        ActivitySetting activity = playAndOpenSettings();
        View row = activity.findViewById(R.id.preference_lock_screen);
        assertTrue(row.isSelected());
        // The lock activity is built on its own while the settings screen stays alive, so the row
        // changes without being recreated.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        lock.findViewById(R.id.lock_screen_more).performClick();
        ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_menu_list);
        // Index 0 of the popup list, followed by the confirmation dialog's positive button.
        menu.performItemClick(null, 0, 0); // "Turn off lock screen"
        clickPositive();
        assertFalse(row.isSelected());
    }

    @Test
    public void playbackChoicesShowAndAreKeptWhenTheScreenIsRecreated() {
        ActivityController<ActivitySetting> controller = openFromSidebar();
        ActivitySetting activity = controller.get();
        click(activity, R.id.preference_time_forward_backward);
        // Index 4 of the skip-length list gives "30s" as the row's summary.
        chooseInListDialog(4);
        assertEquals("30s", summary(activity, R.id.preference_time_forward_backward));

        // cross-fade shows its length slider and clears gapless
        click(activity, R.id.preference_gapless_playback);
        // Gapless goes on first, so the cross-fade click has something to clear.
        click(activity, R.id.preference_cross_fade);
        assertTrue(activity.findViewById(R.id.preference_cross_fade).isSelected());
        assertFalse(activity.findViewById(R.id.preference_gapless_playback).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preference_fade_seek_layout).getVisibility());
        // The slider starts at 6 seconds.
        assertEquals("6" + activity.getString(R.string.seconds), text(activity, R.id.preference_fade_seek_text));
        SeekBar fade = activity.findViewById(R.id.preference_fade_seek_bar);
        long t = SystemClock.uptimeMillis();
        // A touch down and up at the bar's right edge drives the slider to its maximum: 12 seconds
        // shown and 12000 ms stored under fade_duration.
        fade.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fade.getWidth(), 0, 0));
        fade.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, fade.getWidth(), 0, 0));
        assertEquals("12" + activity.getString(R.string.seconds), text(activity, R.id.preference_fade_seek_text));
        assertEquals(12_000, MusicPreferences.getInstance().getInt("fade_duration", 0));

        // simultaneous play explains itself in a tip
        click(activity, R.id.preference_simultaneous_play);
        // The tip is a fragment, so it is found through the fragment manager rather than
        // ShadowDialog.
        Fragment tip = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(tip instanceof SimultaneousTipDialog);
        assertTrue(text(tip.getView(), R.id.dialog_message).contains(activity.getString(R.string.simultaneous_play_dialog_msg_2)));
        tip.getView().findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // recreated (a rotation), the screen shows the same choices at the same place
        ScrollView scroll = activity.findViewById(R.id.setting_scroll_view);
        // Scrolled to 400 before recreation; afterwards the restored position may differ by up to
        // 2 px.
        scroll.scrollTo(0, 400);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ActivitySetting again = controller.get();
        assertEquals("30s", summary(again, R.id.preference_time_forward_backward));
        assertTrue(again.findViewById(R.id.preference_cross_fade).isSelected());
        assertTrue(again.findViewById(R.id.preference_simultaneous_play).isSelected());
        assertEquals(View.VISIBLE, again.findViewById(R.id.preference_fade_seek_layout).getVisibility());
        assertEquals(400, ((ScrollView) again.findViewById(R.id.setting_scroll_view)).getScrollY(), 2);
    }

    @Test
    public void addedTracksGoWhereThePlaylistSettingSays() {
        TestTracks.addThreeAndScan();
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        MusicSet playlist = MusicManager.getInstance().createPlaylist("Road");
        // With this sort style the list read back keeps the order the adds produced, instead of
        // being re-sorted.
        MusicPreferences.getInstance().setSortStyle(playlist.getId(), "sort"); // the playlist's own order
        ActivitySetting activity = open();
        // The default tip is "top".
        assertEquals(activity.getString(R.string.add_music_position_top), tips(activity, R.id.preference_playlist_add_position));

        click(activity, R.id.preference_playlist_add_position);
        // Index 1 is "end": Alpha and then Beta are appended, giving Alpha, Beta.
        chooseInListDialog(1);
        assertEquals(activity.getString(R.string.add_music_position_end), tips(activity, R.id.preference_playlist_add_position));
        MusicManager.getInstance().addToSet(tracks.get(0).getId(), playlist.getId());
        MusicManager.getInstance().addToSet(tracks.get(1).getId(), playlist.getId());

        click(activity, R.id.preference_playlist_add_position);
        chooseInListDialog(0);
        // Back on index 0 ("top"), Gamma goes in front, giving Gamma, Alpha, Beta.
        MusicManager.getInstance().addToSet(tracks.get(2).getId(), playlist.getId());
        List<Music> inList = MusicManager.getInstance().getMusicList(playlist.getId());
        assertEquals("Gamma", inList.get(0).getTitle());
        assertEquals("Alpha", inList.get(1).getTitle());
        assertEquals("Beta", inList.get(2).getTitle());
    }

    @Test
    public void theLockScreenWaitsForTheOverlayPermissionAndTheClockFormatIsKept() {
        // The preference starts off and the overlay permission has not been granted.
        MusicPreferences.getInstance().setLockScreen(false);
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting activity = controller.get();
        PreferenceItemView lockScreen = activity.findViewById(R.id.preference_lock_screen);
        assertFalse(lockScreen.isSelected());

        // without the permission to show over other apps, the switch asks for it and stays off
        click(activity, R.id.preference_lock_screen);
        clickPositive();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // After the system page opens, the preference is still off, because the permission has not
        // been granted yet.
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        // granted there, back on the screen the lock screen is on
        ShadowSettings.setCanDrawOverlays(true);
        // A full stop, restart and resume cycle, as when returning from the system page. The
        // screen re-checks the permission and turns the lock screen on by itself.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(MusicPreferences.getInstance().isLockScreen());
        assertTrue(lockScreen.isSelected());
        click(activity, R.id.preference_lock_screen);
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertFalse(lockScreen.isSelected());

        // the clock rows are auto, 12 h, 24 h
        click(activity, R.id.preference_lock_time_format);
        // Index 1 gives "12 hours" and index 0 gives "Follow system".
        chooseInListDialog(1);
        assertEquals("12 hours", summary(activity, R.id.preference_lock_time_format));
        click(activity, R.id.preference_lock_time_format);
        chooseInListDialog(0);
        assertEquals("Follow system", summary(activity, R.id.preference_lock_time_format));
        // A fresh instance shows the stored choice.
        assertEquals("Follow system", summary(open(), R.id.preference_lock_time_format));
    }

    @Test
    public void equalizerAndFolderSwitchesReachTheirScreens() {
        ActivityController<ActivitySetting> controller = openFromSidebar();
        ActivitySetting activity = controller.get();
        // The row toggles the equalizer's band count between 10 and 5.
        click(activity, R.id.preference_use_ten_bands);
        assertEquals(10, EqualizerUtil.getBandCount());
        click(activity, R.id.preference_use_ten_bands);
        assertEquals(5, EqualizerUtil.getBandCount());

        // the hidden folders entry appears in the main screen's sidebar
        View hiddenFolders = main.findViewById(R.id.slidingmenu_hidden_folders);
        // Reads the starting visibility instead of assuming it, so the assertion holds whatever
        // the default is.
        boolean shown = hiddenFolders.getVisibility() == View.VISIBLE;
        click(activity, R.id.preference_show_hidden_folders);
        assertEquals(!shown, hiddenFolders.getVisibility() == View.VISIBLE);
    }

    @Test
    public void lyricsAndNotificationRowsFollowTheirPermissions() {
        // With overlay drawing allowed, the desktop lyric turns on at once, without a dialog.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting activity = controller.get();
        // allowed to draw over other apps, the desktop lyric goes on at once
        click(activity, R.id.preference_show_desk_lrc);
        assertTrue(activity.findViewById(R.id.preference_show_desk_lrc).isSelected());
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());

        // without the notification permission the notification row is off and the old style asks for it
        View useNotification = activity.findViewById(R.id.preference_use_notification);
        assertFalse(useNotification.isEnabled());
        click(activity, R.id.preference_use_old_notification);
        // Without the notification permission the click leaves the row unselected and shows a
        // dialog whose positive button opens the app's notification settings.
        assertFalse(activity.findViewById(R.id.preference_use_old_notification).isSelected());
        clickPositive();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Resuming makes the screen re-check the permission and enable the row.
        controller.pause().resume();
        assertTrue(useNotification.isEnabled());
    }

    @Test
    public void aTabHiddenInTheTabManagerLeavesTheMainScreenAndShuffleButtonsAreChosen() {
        ActivityController<ActivitySetting> controller = openFromSidebar();
        ActivitySetting activity = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Hiding tab 0 should make this second tab the first one and leave one tab fewer.
        int before = tabs.getTabCount();
        String second = tabs.getTabAt(1).getText().toString();

        click(activity, R.id.preference_library_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.tab_manager_recycler);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tab_manager_item_select).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        tabs = main.findViewById(R.id.tabs);
        assertEquals(before - 1, tabs.getTabCount());
        assertEquals(second, tabs.getTabAt(0).getText().toString());
        // the last visible tab cannot be hidden
        click(activity, R.id.preference_library_order);
        dialog = ShadowDialog.getLatestDialog();
        rows = dialog.findViewById(R.id.tab_manager_recycler);
        // Tab 0 is already hidden, so clicking rows 1 to 5 tries to hide every other tab. The last
        // click is refused, and row 5 stays selected.
        for (int i = 1; i < 6; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tab_manager_item_select).performClick();
        }
        assertTrue(rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tab_manager_item_select).isSelected());
        // Cancel throws the changes away, so the tab count stays one below the start.
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before - 1, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        // the shuffle buttons: the tracks list's is turned off
        assertTrue(MusicPreferences.getInstance().isShowShuffleButton(-1));
        click(activity, R.id.preference_shuffle_button);
        dialog = ShadowDialog.getLatestDialog();
        rows = dialog.findViewById(R.id.shuffle_setting_recycler);
        // Row 1 holds the button for key -1; key -5 is checked afterwards to show the other rows
        // kept their state.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MusicPreferences.getInstance().isShowShuffleButton(-1));
        assertTrue(MusicPreferences.getInstance().isShowShuffleButton(-5));
    }

    @Test
    public void theUpdateCheckAsksTheServerAndEnglishIsKept() throws Exception {
        // Started before the screen opens, so the check reaches this server.
        UpdateServer server = startUpdateServer();
        try {
            ActivitySetting activity = open();
            PreferenceItemView check = activity.findViewById(R.id.preference_check_update);
            click(activity, R.id.preference_check_update);
            String latest = activity.getString(R.string.update_latest);
            TestTracks.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
            // With nothing published the answer is "latest" and the row's select box stays gone.
            assertEquals(View.GONE, check.getSelectBox().getVisibility());

            // After version 9.9 (code 1000) is published for this package, the same check opens a
            // dialog naming 9.9 and the select box appears.
            server.publish(activity.getPackageName(), 1000, "9.9");
            click(activity, R.id.preference_check_update);
            TestTracks.waitFor(() -> latestDialogSays("9.9"));
            assertEquals(View.VISIBLE, check.getSelectBox().getVisibility());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
        // the server gone: the check says it failed
        ActivitySetting activity = open();
        click(activity, R.id.preference_check_update);
        String failed = activity.getString(R.string.update_check_failed);
        TestTracks.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // English: the app's resources turn English and the choice is kept
        click(activity, R.id.preference_use_english);
        // Choosing English finishes this activity, yet its resources already report English.
        assertTrue(activity.isDestroyed());
        assertEquals(Locale.ENGLISH.getLanguage(), activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(open().findViewById(R.id.preference_use_english).isSelected());
    }

    @Test
    public void aDeniedBluetoothPermissionIsAskedForAgain() {
        ActivitySetting activity = open();
        PreferenceItemView autoStart = activity.findViewById(R.id.preference_bluetooth_auto_start);
        click(activity, R.id.preference_bluetooth_auto_start);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 11; the ask-again dialog that follows
        // shows the activity handles that code.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.permission_bluetooth_connect_ask_again),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        assertFalse(autoStart.isSelected());

        // OK opens the app's system page; granted there, back on the screen the switch is on
        clickPositive();
        Intent appPage = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appPage.getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The system page returns RESULT_CANCELED. The switch still turns on, so the activity
        // re-checks the permission itself instead of trusting the result code.
        Shadows.shadowOf(activity).receiveResult(appPage, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(autoStart.isSelected());
        assertTrue(open().findViewById(R.id.preference_bluetooth_auto_start).isSelected());
    }

    @Test
    public void theLockScreenShowsTheArtworkOrTheThemeBehindItsControls() {
        ActivitySetting activity = openFromSidebar().get();
        // "Album artwork" (the default): the track's art, here the default one
        ImageView background = Robolectric.buildActivity(LockScreenActivity.class).setup().get().findViewById(R.id.lock_screen_background);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertNotNull(background.getDrawable());

        click(activity, R.id.preference_lock_background);
        // Index 0 switches to the theme. A newly built lock screen hides the image and the
        // container draws the background instead.
        chooseInListDialog(0);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.lock_screen_background).getVisibility());
        assertNotNull(lock.findViewById(R.id.container).getBackground());
    }

    @Test
    public void theNotificationFollowsTheClassicAndColouredRows() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Start id 1; a later command uses 2, delivered to the same service instance.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class,
                new Intent(MusicPlayService.ACTION_UPDATE_NOTIFICATION)).create().startCommand(0, 1);
        Notification notification = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        // The default notification uses MediaStyle and is not colorized.
        assertEquals(Notification.MediaStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertFalse(notification.extras.getBoolean(Notification.EXTRA_COLORIZED));

        ActivitySetting activity = openFromSidebar().get();
        click(activity, R.id.preference_use_old_notification);
        click(activity, R.id.preference_use_color_notification);
        // The coloured row sends ACTION_NOTIFICATION_STYLE to the service, and that intent is then
        // delivered to the running service by hand.
        Intent sent = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(MusicPlayService.ACTION_NOTIFICATION_STYLE, sent.getAction());
        notification = Shadows.shadowOf(service.withIntent(sent).startCommand(0, 2).get()).getLastForegroundNotification();
        // With the classic style there is no template; the notification is colorized with the
        // theme colour.
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_COLORIZED));
        assertEquals(ThemeManager.getInstance().getTheme().getThemeColor(), notification.color);
    }

    @Test
    public void englishIsTheLanguageOfEveryNewScreen() {
        // French is set before the main screen is built, so the check below shows the device
        // language was applied first.
        RuntimeEnvironment.setQualifiers("fr");
        ActivitySetting activity = openFromSidebar().get();
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        click(activity, R.id.preference_use_english);
        // the next start: the device's language, then the app's first screen
        RuntimeEnvironment.setQualifiers("fr");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("en", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", next.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theStartRemindsOfANewerVersionUnlessHidden() throws Exception {
        UpdateServer server = startUpdateServer();
        // Published before any screen opens, so the check at start finds 9.9.
        server.publish(RuntimeEnvironment.getApplication().getPackageName(), 1000, "9.9");
        try {
            ActivitySetting activity = openFromSidebar().get();
            TestTracks.waitFor(() -> latestDialogSays("9.9"));
            Dialog reminder = ShadowDialog.getLatestDialog();
            click(activity, R.id.preference_hide_update_reminder);
            Robolectric.buildActivity(MainActivity.class).setup();
            // The check runs off the main thread, so this waits about 500 ms of real time,
            // draining the looper at each step, for any new reminder to appear.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            // The latest dialog is still the first reminder, so the new start showed none.
            assertSame(reminder, ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }
}
