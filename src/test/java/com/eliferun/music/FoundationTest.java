/*
 * Robolectric tests of the app's shared bases: themes applied to screens, sheets and registered
 * view trees, event delivery through the EventBus, an activity that lacks its intent data, and the
 * track list's playing mark. The tests drive the ThemeManager, AudioController, EventBus and
 * MusicManager singletons, whose state carries from one step of a test to the next. Some updates
 * reach views only after the main looper runs, so each change is followed by
 * ShadowLooper.idleMainLooper before it is checked. The helpers at the end walk view trees to find
 * rows by title and to compare background colors.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import annotation.Subscribe;
import app.audio.AudioController;
import app.dialog.TempoDialog;
import app.theme3.DarkTheme;
import data.MusicManager;
import equalizer.EqualizerState;
import event.EventBus;
import event.RefreshEvent;
import skin.Theme;
import theme.ThemeManager;

/** The bases every screen rests on: screens and sheets run themed, events reach their subscribers. */
public class FoundationTest extends AppTest {

    @Test
    public void aScreenAndABottomSheetRunThemedAndFollowAThemeChange() {
        // setup() takes the activity through creation, start and resume, so its views are themed
        // before the checks below.
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        Theme theme = ThemeManager.getInstance().getTheme();
        TextView operation = sleep.findViewById(R.id.sleep_item_operation_text);
        assertEquals("Exit the player", operation.getText().toString());
        assertEquals(theme.getItemTextExtraColor(), operation.getCurrentTextColor());
        View root = ((FrameLayout) sleep.findViewById(android.R.id.content)).getChildAt(0);
        // The root must not carry the night color yet, so the later check shows it came from the
        // theme switch.
        assertFalse(isColor(root.getBackground(), DarkTheme.NIGHT_COLOR));

        DarkTheme dark = new DarkTheme();
        dark.setThemeColor(0xFF2196F3);
        ThemeManager.getInstance().setCurrentTheme(dark);
        // Runs the restyling queued on the main looper by setCurrentTheme before the colors are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(isColor(root.getBackground(), DarkTheme.NIGHT_COLOR));
        assertEquals(dark.getItemTextExtraColor(), operation.getCurrentTextColor());

        // the now-playing screen's tempo button opens its bottom sheet, themed and live
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        player.findViewById(R.id.music_play_tempo).performClick();
        ShadowLooper.idleMainLooper();
        // Scans the shown fragments for the tempo sheet; if none is shown, sheet stays null and
        // getView below throws.
        TempoDialog sheet = null;
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof TempoDialog) sheet = (TempoDialog) f;
        }
        View content = sheet.getView();
        TextView tempo = content.findViewById(R.id.popup_text_tempo);
        assertEquals(dark.getPrimaryTextColor(), tempo.getCurrentTextColor());
        TextView preset = content.findViewById(R.id.popup_text_speed_4);
        // The preset's default text color is white no matter which theme is current.
        assertEquals(0xffffffff, preset.getTextColors().getDefaultColor());
        preset.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2.0f, AudioController.getInstance().getSpeed(), 0.001f);
        // Preset 4 sets the speed to 2.0, and the label shows it with two decimals: "Speed: 2.00
        // x".
        assertEquals("Speed: 2.00 x", tempo.getText().toString());
        // The sheet is an AudioController listener only while it is shown; dismissing it and
        // idling removes it.
        assertTrue(AudioController.getInstance().getListeners().contains(sheet));
        sheet.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(AudioController.getInstance().getListeners().contains(sheet));
    }

    /**
     * Records every event it receives in arrival order; thread is set only by equalizer changes,
     * to show which thread delivered them.
     */
    public static class Subscriber {
        final List<Object> received = new ArrayList<>();
        Thread thread;

        @Subscribe
        public void onEqualizerChanged(EqualizerState.EqualizerChange change) {
            received.add(change);
            thread = Thread.currentThread();
        }

        @Subscribe
        public void onRefresh(RefreshEvent event) {
            received.add(event);
        }
    }

    @Test
    public void postedEventsReachOnlyTheMatchingSubscribedMethodOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(subscriber);
        EqualizerState.EqualizerChange change = new EqualizerState.EqualizerChange(true, false, false, true);
        EventBus.getInstance().post(change);
        // A post from the main thread is delivered at once, so the event is already counted when
        // post returns.
        assertEquals(1, subscriber.received.size());
        assertEquals(change, subscriber.received.get(0));

        Thread worker = new Thread(() -> EventBus.getInstance().post(new EqualizerState.EqualizerChange(false, true, false, false)));
        worker.start();
        worker.join();
        // A post from another thread is queued on the main looper: after join it is still unseen,
        // and only idling delivers it.
        assertEquals(1, subscriber.received.size());
        ShadowLooper.idleMainLooper();
        assertEquals(2, subscriber.received.size());
        assertEquals(Looper.getMainLooper().getThread(), subscriber.thread);

        // After unregister, even a RefreshEvent, which onRefresh would take, no longer arrives, so
        // the count stays at 2.
        EventBus.getInstance().unregister(subscriber);
        EventBus.getInstance().post(new RefreshEvent());
        assertEquals(2, subscriber.received.size());
    }

    @Test
    public void registeredViewsFollowEachThemeChangeAndIgnoredOnesStayAsTheyAre() {
        // Tags choose the handling: "itemTextExtraColor" takes that theme color, "ignore" skips
        // the whole subtree, and other tags go to the callback.
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView styled = new TextView(RuntimeEnvironment.getApplication());
        styled.setTag("itemTextExtraColor");
        FrameLayout ignored = new FrameLayout(RuntimeEnvironment.getApplication());
        ignored.setTag("ignore");
        TextView inIgnored = new TextView(RuntimeEnvironment.getApplication());
        inIgnored.setTag("itemTextExtraColor");
        inIgnored.setTextColor(0xff123456);
        ignored.addView(inIgnored);
        TextView custom = new TextView(RuntimeEnvironment.getApplication());
        custom.setTag("custom");
        group.addView(styled);
        group.addView(ignored);
        group.addView(custom);
        List<Theme> seen = new ArrayList<>();
        // The callback claims only the "custom" tag by returning true. Registering applies the
        // current theme at once, so seen already holds one theme.
        ThemeManager.getInstance().addSkinCallback(group, (theme, tag, view) -> {
            if (!"custom".equals(tag)) return false;
            seen.add(theme);
            return true;
        });
        assertEquals(ThemeManager.getInstance().getTheme().getItemTextExtraColor(), styled.getCurrentTextColor());
        assertEquals(1, seen.size());

        // A manual green shows that the next theme change recolors the view again, with no looper
        // idle needed here.
        styled.setTextColor(0xff00ff00);
        DarkTheme dark = new DarkTheme();
        ThemeManager.getInstance().setCurrentTheme(dark);
        assertEquals(dark.getItemTextExtraColor(), styled.getCurrentTextColor());
        // inIgnored keeps its own color because its parent is tagged "ignore".
        assertEquals(0xff123456, inIgnored.getCurrentTextColor());
        assertEquals(2, seen.size());
        assertEquals(dark, seen.get(1));
    }

    @Test
    public void aScreenOpenedWithoutItsDataClosesBeforeMakingItsViews() {
        // With no KEY_MUSIC extra the activity finishes during creation: no content view and no
        // AudioController listener.
        ActivityLrcBrowse without = Robolectric.buildActivity(ActivityLrcBrowse.class).setup().get();
        assertTrue(without.isFinishing());
        assertEquals(0, ((FrameLayout) without.findViewById(android.R.id.content)).getChildCount());
        assertFalse(AudioController.getInstance().getListeners().contains(without));

        Music music = new Music(7);
        // A Music with an id and a path under the app's files directory is enough for the screen
        // to open and register itself.
        music.setPath(RuntimeEnvironment.getApplication().getFilesDir() + "/a.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLrcBrowse.class).putExtra("KEY_MUSIC", music);
        ActivityLrcBrowse with = Robolectric.buildActivity(ActivityLrcBrowse.class, intent).setup().get();
        assertFalse(with.isFinishing());
        assertTrue(AudioController.getInstance().getListeners().contains(with));
        assertTrue(((FrameLayout) with.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void aPausedListMarksTheNewTrackOnlyWhenResumed() {
        // Grants audio access so the scan started by TestTracks can list the added tracks in the
        // media store.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        TestTracks.addThreeAndScan();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        AudioController.getInstance().setMusicAndPlay(tracks, tracks.get(0), 2);
        // Idling for 100 ms lets delayed main-looper work, such as the list refresh, run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, playState(main.get(), "Alpha"));
        // While the list is paused, playNext leaves Beta unmarked; only the resume below refreshes
        // the marks, moving the mark from Alpha to Beta.
        main.pause();
        AudioController.getInstance().playNext();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, playState(main.get(), "Beta"));
        main.resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, playState(main.get(), "Beta"));
        assertEquals(View.GONE, playState(main.get(), "Alpha"));
    }

    /** The visibility of the playing mark on the tracks tab's row of the title. */
    private static int playState(Activity activity, String title) {
        // Finds the title view, then climbs to the ancestor whose parent is the RecyclerView,
        // which is the row holding the state mark; an unknown title throws here.
        View row = findTitle(activity.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row.findViewById(R.id.music_item_state).getVisibility();
    }

    private static View findTitle(View view, String title) {
        // Depth-first in child order, so the first matching title wins; contentEquals compares the
        // text even if it is spanned.
        if (view.getId() == R.id.music_item_title && title.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean isColor(Drawable drawable, int color) {
        // Only a ColorDrawable can match; a null, gradient or image background gives false.
        return drawable instanceof ColorDrawable && ((ColorDrawable) drawable).getColor() == color;
    }
}
