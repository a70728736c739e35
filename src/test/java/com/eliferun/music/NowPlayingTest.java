/*
 * Robolectric tests that drive the app through its views. Each test starts a track from the main
 * screen and then works the player, the queue screen, the queue sheet, the tempo dialog or the
 * visualizer page, and checks every step against the AudioController and MusicManager singletons
 * and the saved preferences. The static helpers find views by id or visible text and click, tap or
 * drag them, then run the main looper so posted work finishes before the next assertion. open()
 * turns the last started intent into a built activity, and dialogView() searches the fragment tree
 * for a shown dialog.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.dialog.CommonDialog;
import app.dialog.QueueListDialog;
import app.dialog.TempoDialog;
import c6.VisualizerManager;
import data.MusicManager;
import playmode.PlayModeUtil;

import static com.eliferun.music.R.id;

/** The now-playing screen, the queue screen and sheet, and the tempo presets. */
public class NowPlayingTest extends AppTest {

    @Test
    public void playerShowsTheTrackPlayedAndItsControlsAct() {
        // playFromMainScreen returns only once Beta is playing, so the queue holds the three
        // scanned tracks with Beta at index 1.
        MainActivity main = playFromMainScreen("Beta");
        MusicPlayActivity play = openPlayer(main);
        TextView name = play.findViewById(id.music_play_name);
        assertEquals("Beta", name.getText().toString());
        assertEquals("Ann", text(play, id.music_play_artist));
        // Totals read as minutes:seconds, so 3:20 is a length of 200 seconds.
        assertEquals("3:20", text(play, id.music_play_total_time));

        // Advancing the main looper's clock by 2.1 s lets the player's position move and the
        // progress refresh run; whole seconds are shown, so 2.1 s reads 0:02.
        idleFor(2100);
        assertEquals("0:02", text(play, id.music_play_curr_time));

        // the file of the next track lasts longer than the library says: the player's length shows
        String gamma = ((Music) AudioController.getInstance().getPlayList(false).get(2)).getPath();
        // MediaInfo(250000, 0) gives the file a 250000 ms length with no preparation delay; it
        // must be registered before the tap so the new data source picks it up, and 250 s reads
        // 4:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gamma), new ShadowMediaPlayer.MediaInfo(250000, 0));
        tap(play.findViewById(id.control_next));
        assertEquals("Gamma", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals("Gamma", name.getText().toString());
        assertEquals("4:10", text(play, id.music_play_total_time));

        View playPause = play.findViewById(id.control_play_pause);
        // The play/pause button's selected state follows playback: selected while playing, cleared
        // on pause.
        assertTrue(playPause.isSelected());
        click(playPause);
        assertFalse(AudioController.getInstance().isPlaying());
        assertFalse(playPause.isSelected());
        click(playPause);
        assertTrue(AudioController.getInstance().isPlaying());

        click(play.findViewById(id.music_play_favourite));
        // The favourite is written without blocking the click, so the test polls until the list
        // with id 1 holds Gamma.
        TestTracks.waitFor(() -> titles(MusicManager.getInstance().getMusicList(1)).contains("Gamma"));
        assertTrue(play.findViewById(id.music_play_favourite).isSelected());
    }

    @Test
    public void queueScreenReordersByDragJumpsToATrackAndClears() throws Exception {
        MusicPlayActivity play = openPlayer(playFromMainScreen("Beta"));
        Toolbar playBar = play.findViewById(id.music_play_tb);
        // The list menu item starts the queue screen; idling lets that start be recorded before
        // open() reads it.
        playBar.getMenu().performIdentifierAction(id.menu_list_menu, 0);
        ShadowLooper.idleMainLooper();
        QueueListActivity queue = open(play, QueueListActivity.class);
        Toolbar bar = queue.findViewById(id.now_playing_tb);
        // The title ends with "( current/total )": Beta at index 1 of three reads 2/3.
        assertTrue(bar.getTitle().toString().endsWith("( 2/3 )"));
        RecyclerView list = queue.findViewById(id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());

        // the third row is dragged above the first, one step at a time, then dropped
        drag(list, 2, 1);
        drag(list, 1, 0);
        drop(list, 0);
        assertEquals("[Gamma, Alpha, Beta]", titles(AudioController.getInstance().getPlayList(false)).toString());
        // The current song follows its row, so Beta moves to index 2, the title reads 3/3 and the
        // playing marker shows on row 2.
        assertEquals(2, AudioController.getInstance().getCurrentIndex());
        assertTrue(bar.getTitle().toString().endsWith("( 3/3 )"));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(id.music_item_state).getVisibility());
        // previous() from Beta at index 2 lands on Alpha at index 1, which shows the controller's
        // own order changed and not only the adapter's.
        AudioController.getInstance().previous();
        assertEquals("Alpha", AudioController.getInstance().getCurrentMusic().getTitle());

        // A row click plays that row: Gamma at index 0 makes the title 1/3.
        click(row(list, 0));
        assertEquals("Gamma", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(bar.getTitle().toString().endsWith("( 1/3 )"));

        // Clearing first shows a CommonDialog; only its OK button empties the queue, after which
        // the title reads 0/0 and the list is hidden.
        bar.getMenu().performIdentifierAction(id.clear_playing_queue, 0);
        ShadowLooper.idleMainLooper();
        click(dialogView(queue, CommonDialog.class, id.dialog_button_ok));
        assertEquals(0, AudioController.getInstance().getQueueSize());
        assertTrue(bar.getTitle().toString().endsWith("( 0/0 )"));
        assertEquals(View.GONE, list.getVisibility());
        // the toolbar's back arrow closes the screen
        assertNotNull(bar.getNavigationIcon());
        // The navigation button is an ImageButton child of the toolbar, so clicking each such
        // child reaches it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) click(bar.getChildAt(i));
        }
        assertTrue(queue.isFinishing());
    }

    @Test
    public void queueSheetRemovesReordersSavesAsPlaylistAndShowsTheEmptyState() throws Exception {
        // The playlist is made before the main screen starts so the select screen can list it.
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        MainActivity main = playFromMainScreen("Beta");
        // The main list button shows the queue as a QueueListDialog sheet.
        click(main.findViewById(id.main_list));
        RecyclerView list = (RecyclerView) dialogView(main, QueueListDialog.class, id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());

        // Removing row 0 drops Alpha; Beta stays current and moves to index 0.
        click(row(list, 0).findViewById(id.music_item_remove));
        assertEquals("[Beta, Gamma]", titles(AudioController.getInstance().getPlayList(false)).toString());
        assertEquals("Beta", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        // Dragging Gamma above Beta leaves Beta current at index 1.
        drag(list, 1, 0);
        drop(list, 0);
        assertEquals("[Gamma, Beta]", titles(AudioController.getInstance().getPlayList(false)).toString());
        assertEquals(1, AudioController.getInstance().getCurrentIndex());

        // The add button starts ActivityPlaylistSelect; Road is picked and confirmed, and the
        // screen finishes once the tracks are stored.
        click(dialogView(main, QueueListDialog.class, id.current_list_add));
        ActivityPlaylistSelect select = open(main, ActivityPlaylistSelect.class);
        TestTracks.waitFor(() -> find(select.getWindow().getDecorView(), "Road") != null);
        click(find(select.getWindow().getDecorView(), "Road"));
        click(select.findViewById(id.add_to_list));
        TestTracks.waitFor(select::isFinishing);
        // A TreeSet sorts the titles, so the check does not depend on the order the playlist
        // stores them in.
        assertEquals("[Beta, Gamma]", new TreeSet<>(titles(MusicManager.getInstance().getMusicList(road.getId()))).toString());

        // Delete also asks for confirmation; after OK the list is hidden and the parent of the
        // empty layout is shown.
        click(dialogView(main, QueueListDialog.class, id.current_list_delete));
        click(dialogView(main, CommonDialog.class, id.dialog_button_ok));
        assertEquals(0, AudioController.getInstance().getQueueSize());
        assertEquals(View.GONE, list.getVisibility());
        View empty = (View) dialogView(main, QueueListDialog.class, id.empty_linear_layout).getParent();
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The mode button changes the play mode, and the sheet's title then starts with the new
        // mode's name.
        TextView title = (TextView) dialogView(main, QueueListDialog.class, id.current_list_title);
        String before = title.getText().toString();
        click(dialogView(main, QueueListDialog.class, id.current_list_mode));
        assertTrue(title.getText().toString().startsWith(PlayModeUtil.getModeName(null, AudioController.getInstance().getAudioMode())));
        assertFalse(before.equals(title.getText().toString()));
    }

    @Test
    public void tempoPresetsSetThePlayerSpeed() {
        MusicPlayActivity play = openPlayer(playFromMainScreen("Beta"));
        View tempoIcon = play.findViewById(id.music_play_tempo);
        assertFalse(tempoIcon.isSelected());
        click(tempoIcon);
        // speeds[i] is the speed of presets[i]. The loop runs from 2.0 down to 0.5 so each click
        // changes the speed; the tempo icon is selected for every speed but 1.0 (i == 1).
        float[] speeds = {0.5f, 1.0f, 1.5f, 2.0f};
        int[] presets = {id.popup_text_speed_1, id.popup_text_speed_2, id.popup_text_speed_3, id.popup_text_speed_4};
        for (int i = 3; i >= 0; i--) {
            click(dialogView(play, TempoDialog.class, presets[i]));
            assertEquals(speeds[i], AudioController.getInstance().getSpeed(), 0.001f);
            assertEquals(speeds[i], MusicPreferences.getInstance().getPlaySpeed(), 0.001f);
            assertEquals(i != 1, tempoIcon.isSelected());
            assertTrue(dialogView(play, TempoDialog.class, presets[i]).isSelected());
        }
        click(dialogView(play, TempoDialog.class, presets[2]));
        // The tempo label uses two decimals: 1.5 reads "1.50 x".
        assertTrue(((TextView) dialogView(play, TempoDialog.class, id.popup_text_tempo)).getText().toString().endsWith("1.50 x"));
        // The reset button returns the speed to 1.0 and clears both the icon and the preset
        // selection.
        click(dialogView(play, TempoDialog.class, id.popup_refresh_tempo));
        assertEquals(1.0f, AudioController.getInstance().getSpeed(), 0.001f);
        assertFalse(tempoIcon.isSelected());
        assertFalse(dialogView(play, TempoDialog.class, presets[2]).isSelected());
    }

    @Test
    public void visualizerIconFlipsThePageAndAsksForTheMicrophone() throws Exception {
        MusicPlayActivity play = openPlayer(playFromMainScreen("Beta"));
        View icon = play.findViewById(id.music_play_visualizer_icon);
        ViewFlipper flipper = play.findViewById(id.music_play_flipper);
        // The icon flips to the flipper's second page and asks for RECORD_AUDIO.
        click(icon);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(icon.isSelected());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                Shadows.shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);
        // the sound output is captured only while the page shows and music plays
        assertNotNull(field(VisualizerManager.getInstance(), "visualizer"));
        click(play.findViewById(id.control_play_pause));
        assertNull(field(VisualizerManager.getInstance(), "visualizer"));
        click(play.findViewById(id.control_play_pause));
        assertNotNull(field(VisualizerManager.getInstance(), "visualizer"));
        click(icon);
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(icon.isSelected());
        assertNull(field(VisualizerManager.getInstance(), "visualizer"));
    }

    // ---- helpers ----

    /** Starts the main screen on three scanned tracks and taps the one with the title. */
    static MainActivity playFromMainScreen(String title) {
        // Tracks must be added and scanned before the main screen starts.
        TestTracks.addThreeAndScan();
        return tapTrackOnMainScreen(title);
    }

    /** Starts the main screen on the scanned tracks and taps the one with the title. */
    static MainActivity tapTrackOnMainScreen(String title) {
        // The permission is granted before the activity is built, so its start already has it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills in after setup, so the test polls until the title is visible.
        TestTracks.waitFor(() -> find(main.getWindow().getDecorView(), title) != null);
        click(find(main.getWindow().getDecorView(), title));
        // The test waits for both playing and the right title, since the click starts playback
        // after a delay.
        TestTracks.waitFor(() -> AudioController.getInstance().isPlaying()
                && title.equals(AudioController.getInstance().getCurrentMusic().getTitle()));
        return main;
    }

    /** The mini player of the main screen opens the player. */
    static MusicPlayActivity openPlayer(MainActivity main) {
        // The mini player's title opens the player screen.
        click(main.findViewById(id.item_main_control_title));
        return open(main, MusicPlayActivity.class);
    }

    /**
     * Takes the next started intent from the shadow queue, so each start must be opened once and
     * in order. The test fails if nothing started, the class differs or the manifest does not
     * resolve it; otherwise the activity is built, set up and the looper is idled.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertNotNull(cls.getSimpleName() + " is not in the manifest",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A view of the dialog of that type shown by the screen or one of its fragments. */
    static View dialogView(Activity host, Class<? extends DialogFragment> type, int viewId) {
        // Searches the host's fragments and fails the test when no added dialog of that type holds
        // the view.
        View v = dialogView(((AppCompatActivity) host).getSupportFragmentManager().getFragments(), type, viewId);
        if (v == null) throw new AssertionError(type.getSimpleName() + " not shown");
        return v;
    }

    /**
     * Depth-first: a matching added fragment is searched through its Dialog, or through its own
     * view when it has no dialog; then the child fragments of any added fragment are searched.
     */
    private static View dialogView(List<Fragment> fragments, Class<? extends DialogFragment> type, int viewId) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) {
                Dialog dialog = ((DialogFragment) f).getDialog();
                View v = dialog != null ? dialog.findViewById(viewId) : f.getView().findViewById(viewId);
                if (v != null) return v;
            }
            View v = f.isAdded() ? dialogView(f.getChildFragmentManager().getFragments(), type, viewId) : null;
            if (v != null) return v;
        }
        return null;
    }

    static String text(Activity a, int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    /**
     * Each element must be a Music; anything else throws ClassCastException.
     */
    static List<String> titles(List<?> musics) {
        List<String> titles = new ArrayList<>();
        for (Object m : musics) titles.add(((Music) m).getTitle());
        return titles;
    }

    /**
     * Depth-first search for a visible TextView whose text equals the string; a hidden view stops
     * the search of its whole subtree, so text on hidden pages is never matched.
     */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view around it. */
    static void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The loop climbs to the nearest clickable ancestor; idling afterwards runs whatever the
        // click posted.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A short touch: down, then up. */
    static void tap(View v) {
        // Both events share one down time, with the up 50 ms later at the same point (1, 1) inside
        // the view.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Unlike a plain idle, this advances the clock, so work posted with delays up to millis runs.
     */
    static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getDeclaredField sees one class only, so the lookup walks up the superclasses and throws
     * NoSuchFieldException when none declares the field.
     */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Idling first lets the list lay out pending changes; the position must then be on screen, or
     * findViewHolderForAdapterPosition gives null.
     */
    static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drag callback the list's ItemTouchHelper was made with. */
    static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, so the decorations are scanned
        // and its private mCallback is read.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    /** One drag step, as ItemTouchHelper makes it when the held row passes another. */
    static void drag(RecyclerView list, int from, int to) throws Exception {
        // from and to should be adjacent; onSelectedChanged with ACTION_STATE_DRAG comes before
        // onMove, as in a real drag.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(from);
        ItemTouchHelper.Callback callback = dragCallback(list);
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, held, list.findViewHolderForAdapterPosition(to));
        ShadowLooper.idleMainLooper();
    }

    /**
     * clearView ends the drag on the row at its final position.
     */
    static void drop(RecyclerView list, int at) throws Exception {
        dragCallback(list).clearView(list, list.findViewHolderForAdapterPosition(at));
        ShadowLooper.idleMainLooper();
    }
}
