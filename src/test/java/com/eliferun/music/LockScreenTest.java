/*
 * Robolectric tests of the lock-screen player: a screen-off broadcast during playback, its
 * controls, its clock format and its swipe-to-close gesture. Each test starts playback through
 * playThree. The idle helper advances the main looper and hands every queued MusicPlayService
 * start to one service kept in a field, so commands reach it in order. screenOff checks that the
 * broadcast started an intent that resolves to LockScreenActivity, then builds that activity from
 * the intent. The tests run in name order because the first one needs a receiver that is
 * registered once per process.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextClock;
import android.widget.TextView;

import com.prisario.music.activity.LockScreenActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.LockRightLayout;
import com.prisario.music.service.MusicPlayService;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.AudioController;
import app.audio.LockScreenController;
import app.core.MusicPreferences;
import data.MusicManager;
import dialog.DialogUtils;

/** The lock-screen player, opened when the screen goes off during playback. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LockScreenTest extends AppTest {
    /**
     * The application is used to send broadcasts and to read its shadow's queues of started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the first MusicPlayService start that idle sees, then reused for later starts;
     * JUnit makes a new test instance per test, so each test begins with null.
     */
    private ServiceController<MusicPlayService> service;

    @After
    public void closeDialogs() {
        // Dismisses dialogs a test left open, so a dialog from one test does not outlive it.
        DialogUtils.dismissAll();
    }

    /*
     * MyApplication registers the receiver once per process, and LockScreenController's instance
     * (a static final) keeps its "registered" flag across the tests of this JVM: every case that
     * needs the broadcast is in this one test, which runs first.
     */
    @Test
    public void aScreenOffDuringPlaybackOpensTheLockScreenWhoseControlsAct() {
        // Playback starts on the first scanned track, so the lock screen opens on Alpha by Ann.
        AudioController controller = playThree();
        LockScreenActivity lock = screenOff();
        assertEquals("Alpha", text(lock.findViewById(R.id.lock_screen_title)));
        assertEquals("Ann", text(lock.findViewById(R.id.lock_screen_artist)));
        // The play/pause button is selected while playback runs.
        assertTrue(lock.findViewById(R.id.lock_screen_play_pause).isSelected());

        lock.findViewById(R.id.lock_screen_next).performClick();
        // The looper runs for 100 ms so the next command can reach the service and the title can
        // refresh.
        idle(100);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals("Beta", text(lock.findViewById(R.id.lock_screen_title)));

        // Queue rows read their 1-based position and title, e.g. "3. Gamma" for the third track.
        View gamma = queueRow(lock, "3. Gamma");
        gamma.performClick();
        idle(100);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertEquals("Gamma", text(lock.findViewById(R.id.lock_screen_title)));
        // Both rows are looked up again after the switch; only the playing track's title is
        // selected.
        assertTrue(queueRow(lock, "3. Gamma").findViewById(R.id.music_item_title).isSelected());
        assertFalse(queueRow(lock, "2. Beta").findViewById(R.id.music_item_title).isSelected());

        lock.findViewById(R.id.lock_screen_more).performClick();
        clickPopup("Quit");
        // Quitting gets a longer 500 ms wait before the stopped state is checked.
        idle(500);
        assertFalse(controller.isPlaying());
        // stopped, the screen going off opens nothing
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Null means no activity start was queued, since screenOff already took the earlier one.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // the menu's "Turn off lock screen", confirmed, closes it, and it stays off
        controller.playOrPause();
        // Playback is resumed so that the next screen-off opens the lock screen again.
        idle(500);
        assertTrue(controller.isPlaying());
        lock = screenOff();
        lock.findViewById(R.id.lock_screen_more).performClick();
        clickPopup("Turn off lock screen");
        // The confirmation dialog's positive button applies the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        idle(0);
        assertTrue(lock.isFinishing());
        // The cleared preference is why the following broadcast starts nothing.
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** 0 is 12-hour and 1 24-hour whatever the system says; 2 follows the system. */
    @Test
    public void theClockFollowsTheTimeFormatSetting() {
        playThree();
        // Each row holds the lock time-format setting, the system 12/24 value and the expected
        // pattern; e.g. {0, "24", "h:mm"} shows setting 0 forcing 12-hour even though the system
        // says 24.
        Object[][] cases = {{0, "24", "h:mm"}, {1, "12", "HH:mm"}, {2, "24", "HH:mm"}, {2, "12", "h:mm"}};
        for (Object[] c : cases) {
            MusicPreferences.getInstance().setLockTimeFormat((Integer) c[0]);
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, (String) c[1]);
            // A fresh activity per case makes the clock read the settings just written.
            LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
            TextClock clock = lock.findViewById(R.id.lock_screen_time);
            // The expected text is the pattern formatted at Robolectric's current time, and the
            // message names the case on failure.
            assertEquals("format " + c[0] + ", system " + c[1], DateFormat.format((String) c[2], ShadowSystem.currentTimeMillis()).toString(), text(clock));
        }
    }

    /** A slow drag to a fifth of the width slides back; one past a third slides out and closes. */
    @Test
    public void swipingThePageFarEnoughClosesIt() throws InterruptedException {
        playThree();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle(0);
        // The LockRightLayout is the first child of the content frame, and the page it moves is
        // R.id.container.
        LockRightLayout layout = (LockRightLayout) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        View page = lock.findViewById(R.id.container);
        int width = layout.getWidth();
        // The layout must have a width, or drags by fractions of it would be zero.
        assertTrue(width > 0);

        drag(layout, width / 5f);
        // A 5 px tolerance is allowed; e.g. with width 480 the drag is 96 px and the left edge
        // stays near 96 while the finger is held.
        assertEquals(width / 5, page.getLeft(), 5);
        settle(layout, () -> page.getLeft() == 0);
        assertFalse(lock.isFinishing());

        // Half the width is past the one-third threshold.
        drag(layout, width / 2f);
        settle(layout, lock::isFinishing);
        // A closed page has slid fully out, so its left edge equals the width.
        assertEquals(width, page.getLeft());
    }

    private AudioController playThree() {
        // The audio-read permission is granted before the three tracks are added and scanned.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        TestTracks.addThreeAndScan();
        List<Music> all = MusicManager.getInstance().getMusicList(-1);
        AudioController controller = AudioController.getInstance();
        // The whole scanned list is queued and playback starts at its first entry.
        controller.setMusicAndPlay(all, all.get(0), 2);
        idle(100);
        assertTrue(controller.isPlaying());
        return controller;
    }

    /** Sends the screen-off broadcast and opens the activity that answers the intent it starts. */
    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(LockScreenController.ACTION_LOCK_SCREEN, started.getAction());
        // Resolving the intent through the package manager checks that the app maps the started
        // action to LockScreenActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(LockScreenActivity.class.getName(), target.activityInfo.name);
        // Building the activity with the started intent gives it the same action the controller
        // sent.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        idle(0);
        return lock;
    }

    /**
     * A press at the clock, a slow move by dx, and a release there (no fling). The layout times the
     * touch by the wall clock, which the looper's clock does not move: the drag really waits.
     */
    private static void drag(View layout, float dx) throws InterruptedException {
        // Every event of the gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        float x = 20, y = 60;
        touch(layout, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // The ten moves are 50 ms of looper time apart and each adds dx / 10; e.g. dx = 96
            // gives steps of 9.6 px.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            touch(layout, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The real sleep puts 400 ms of wall time between the last move and the release.
        Thread.sleep(400);
        touch(layout, down, MotionEvent.ACTION_UP, x + dx, y);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // The event time is the current uptime, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    /** Runs animation frames (computeScroll, as a draw would) until the condition holds. */
    private static void settle(LockRightLayout layout, java.util.function.BooleanSupplier done) {
        // At most 100 frames of 16 ms, about 1.6 s of looper time; the loop stops early once the
        // condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            layout.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // Fails when the condition still does not hold after the last frame.
        assertTrue("did not settle", done.getAsBoolean());
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // Intents for other components, or without one, are taken off the queue and dropped.
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(MusicPlayService.class.getName())) continue;
            // The service is created once, from the first matching intent.
            if (service == null) service = Robolectric.buildService(MusicPlayService.class, intent).create();
            // Every start is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
            // Work posted by the command runs before the queue is checked again, since that work
            // can queue further starts.
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The queue row whose title reads so. */
    private static View queueRow(LockScreenActivity lock, String title) {
        ViewGroup queue = lock.findViewById(R.id.lock_screen_queue);
        // Only rows that are currently child views of the queue are searched.
        for (int i = 0; i < queue.getChildCount(); i++) {
            View row = queue.getChildAt(i);
            if (title.equals(text(row.findViewById(R.id.music_item_title)))) return row;
        }
        throw new AssertionError(title + " not in the queue");
    }

    private static void clickPopup(String title) {
        // The looper runs first so the popup opened by the click is shown.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.popup_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter rather than from on-screen children, so the items need no
            // layout pass.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row.findViewById(R.id.popup_item_title)))) {
                // The position doubles as the item id.
                list.performItemClick(row, i, i);
                // The looper runs so the item's action takes effect before the caller checks it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(title + " not in the popup");
    }
}
