/*
 * Robolectric tests of playback, run through the main screen, the notification's actions, the
 * AudioController singleton, and a PlayQueue used on its own. A create listener keeps the newest
 * ShadowMediaPlayer so tests can check its state or fire its completion. idle() runs the main
 * looper and then hands each started service intent to one MusicPlayService controller built on
 * first use, standing in for the system. Helpers read the single notification, the title on the
 * mini bar's shown page, and track rows found by title.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.audio.AudioController;
import app.audio.PlayQueue;
import app.audio.PlayQueueStore;
import data.MusicManager;
import e7.PlayMode;

/** Playing tracks, the controls, the play modes, the mini bar, the notification, resuming. */
public class PlaybackTest extends AppTest {
    /**
     * The listener replaces this on each new MediaPlayer, so after a track change it points at the
     * new player.
     */
    private ShadowMediaPlayer mediaPlayer;
    /**
     * Built from the first started-service intent and reused, so later commands reach the same
     * service.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
    }

    @Test
    public void tapATrackPlaysItAndTheControlsWork() {
        TestTracks.addThreeAndScan();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs only what is due now, then delivers any service intents.
        idle(0);
        AudioController controller = AudioController.getInstance();

        trackRow(main, "Beta").performClick();
        idle(100);
        assertTrue(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        assertEquals("Beta", miniBarTitle(main));
        assertEquals("Beta", notificationTitle());

        main.findViewById(R.id.main_play_pause).performClick();
        idle(500);
        assertFalse(controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer.getState());
        // The notification's actions are used by index: 0 is previous, 1 play/pause (labelled
        // "Play" while paused), 3 close.
        assertEquals("Play", notification().actions[1].title.toString());
        main.findViewById(R.id.main_play_pause).performClick();
        idle(500);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());

        main.findViewById(R.id.main_next).performClick();
        idle(100);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertEquals("Gamma", miniBarTitle(main));
        assertEquals("Gamma", notificationTitle());

        // the notification's previous button
        send(notification().actions[0].actionIntent);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals("Beta", notificationTitle());
        assertTrue(controller.isPlaying());

        // a drag to the middle of the player panel's bar
        SeekBar bar = main.findViewById(R.id.main_control_progress);
        // Half the bar's width is half the track: Beta's 200 s gives 100000 ms, checked to within
        // 1000 ms.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        idle(0);
        assertEquals(100_000, controller.getPlayPosition(), 1000);

        // the sidebar's play mode row: repeat all -> repeat one; the end of Beta plays Beta again
        View modeRow = main.findViewById(R.id.slidingmenu_play_mode);
        modeRow.performClick();
        idle(0);
        assertEquals("Repeat one", ((TextView) main.findViewById(R.id.slidingmenu_play_mode_text)).getText().toString());
        // The old shadow is kept so the test can show that replaying under repeat one makes a new
        // player; 1.1 s covers the gap before the next start.
        ShadowMediaPlayer ended = mediaPlayer;
        ended.invokeCompletionListener();
        idle(1100);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertNotSame(ended, mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        // A second click moves the mode on to shuffle; the current song stays Beta.
        modeRow.performClick();
        idle(0);
        assertEquals("Shuffle", ((TextView) main.findViewById(R.id.slidingmenu_play_mode_text)).getText().toString());
        assertTrue(controller.getAudioMode().isEnabled());
        assertEquals("Beta", miniBarTitle(main));

        // the notification's close button stops and takes the notification away
        send(notification().actions[3].actionIntent);
        assertFalse(controller.isPlaying());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aNewStartResumesTheLastQueueAndPosition() throws Exception {
        TestTracks.addThreeAndScan();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // subList(1, 3) of the list with id -1 is Beta and Gamma; Gamma at index 1 is played.
        List<Music> found = new ArrayList<>(MusicManager.getInstance().getMusicList(-1).subList(1, 3));
        AudioController.getInstance().setMusicAndPlay(found, found.get(1), 2);
        idle(100);
        AudioController.getInstance().seekTo(42_000, false);
        AudioController.getInstance().pause();
        // The seek and pause are given 1.5 s to settle before the controller is replaced.
        idle(1500);

        // the process ends; the next start makes a new controller
        Field instance = AudioController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // restored() waits until the new controller has read the last queue before the checks.
        AudioController controller = restored();
        idle(100);
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(controller.getPlayList(false)));
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertEquals(42_000, controller.getPlayPosition());
        // The queue comes back paused at the saved 42000 ms.
        assertFalse(controller.isPlaying());
        assertEquals("Gamma", miniBarTitle(main));
    }

    @Test
    public void aMissingFileIsSkippedWithTheCodesMessage() {
        TestTracks.addThreeAndScan();
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        // Beta's file is deleted after scanning, so the library still lists it.
        assertTrue(new java.io.File(tracks.get(1).getPath()).delete());
        AudioController controller = restored();

        controller.setMusicAndPlay(tracks, tracks.get(1), 2);
        idle(100);
        // The failure shows a toast at once; about 2 s later the queue moves on to Gamma and plays
        // it.
        assertEquals("Can't play Beta: the file no longer exists", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.isPlaying());
        idle(2100);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());

        // reached by previous, the missing track is skipped backwards
        controller.previous();
        idle(2200);
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());

        // a pause before the skip keeps the failed track
        controller.playNext();
        idle(100);
        controller.pause();
        idle(2200);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void completionFollowsThePlayMode() {
        TestTracks.addThreeAndScan();
        AudioController controller = AudioController.getInstance();
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        // Playback starts on the last track, Gamma at index 2.
        controller.setMusicAndPlay(tracks, tracks.get(2), 2);
        idle(100);
        // repeat all: the end of the last track plays the first
        complete();
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());

        // With TYPE_ONE, a completion replays the same track, while playNext() still moves on.
        controller.setAudioMode(PlayMode.of(PlayMode.TYPE_ONE, 0));
        complete();
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
        controller.playNext();
        idle(100);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());

        // shuffle: three ends play the three tracks, each once
        controller.setAudioMode(PlayMode.of(PlayMode.TYPE_ALL, 1));
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            complete();
            played.add(controller.getCurrentMusic().getTitle());
        }
        assertEquals(3, played.size());
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void theQueueKeepsItsCurrentSongThroughChanges() {
        Music a = track(1, "A"), b = track(2, "B"), c = track(3, "C"), d = track(4, "D");
        // The queue is used without the controller, starting on C at index 2.
        PlayQueue queue = new PlayQueue(new PlayQueueStore());
        queue.setMusicList(new ArrayList<>(Arrays.asList(a, b, c)), 2);
        // order: wrap both ways
        assertTrue(queue.next(false).isMusicChanged());
        assertSame(a, queue.getCurrent());
        queue.previous();
        assertSame(c, queue.getCurrent());
        // repeat one: the song's own end stays on it, a skip moves on
        queue.setPlayMode(PlayMode.of(PlayMode.TYPE_ONE, 0));
        // next(true) is the song's own end; under repeat one the result is valid but the song does
        // not change.
        PlayQueue.Result stay = queue.next(true);
        assertTrue(stay.isValid());
        assertFalse(stay.isMusicChanged());
        assertSame(c, queue.getCurrent());
        queue.next(false);
        assertSame(a, queue.getCurrent());

        // insert and remove around the current song
        queue.moveTo(1);
        queue.insertNext(d);
        assertSame(b, queue.getCurrent());
        assertEquals(Arrays.asList("A", "B", "D", "C"), titles(queue.getMusicList()));
        // Removing A, before the current song, shifts B to index 0 without a song change; removing
        // B itself makes D, which took its place, current.
        assertFalse(queue.removeAt(0).isMusicChanged());
        assertSame(b, queue.getCurrent());
        assertEquals(0, queue.getCurrentIndex());
        assertTrue(queue.removeAt(0).isMusicChanged());
        assertSame(d, queue.getCurrent());
        // Removing C and then D empties the queue: the index becomes -1 and next() gives an
        // invalid result.
        queue.removeAt(1);
        assertTrue(queue.removeAt(0).isListChanged());
        assertEquals(-1, queue.getCurrentIndex());
        assertFalse(queue.next(false).isValid());

        // shuffle: the current song stays, the others follow once each, an inserted song is next
        queue.setMusicList(new ArrayList<>(Arrays.asList(a, b, c)), 1);
        queue.setPlayMode(PlayMode.of(PlayMode.TYPE_ALL, 1));
        assertSame(b, queue.getCurrent());
        queue.insertNext(d);
        queue.next(false);
        assertSame(d, queue.getCurrent());
        Set<Object> seen = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            queue.next(false);
            seen.add(queue.getCurrent());
        }
        assertEquals(4, seen.size());
        assertSame(d, queue.getCurrent());
    }

    // ---- helpers ----

    private static Music track(int id, String title) {
        Music music = new Music(id);
        music.setTitle(title);
        return music;
    }

    private static List<String> titles(List list) {
        List<String> titles = new ArrayList<>();
        for (Object music : list) titles.add(((Music) music).getTitle());
        return titles;
    }

    /** The controller, once it restored the last queue (or found none). */
    private static AudioController restored() {
        // Polls the controller's private ready flag by reflection; a reflection failure fails the
        // test.
        AudioController controller = AudioController.getInstance();
        TestTracks.waitFor(() -> {
            try {
                Field ready = AudioController.class.getDeclaredField("ready");
                ready.setAccessible(true);
                return ready.getBoolean(controller);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return controller;
    }

    /** Runs the main looper for ms, and hands the intents sent to the service to it, as the system would. */
    private void idle(long ms) {
        // Runs the looper up to ms, then delivers started service intents until none are left,
        // idling after each so the work each command posts runs before the next.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicPlayService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The current track plays to its end. */
    private void complete() {
        // Fires the player's completion, then idles 1.1 s for the next track to start.
        mediaPlayer.invokeCompletionListener();
        idle(1100);
    }

    private void send(PendingIntent intent) {
        try {
            // A cancelled intent fails the test; otherwise 100 ms of idling lets the service act
            // on it.
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String notificationTitle() {
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event lands at x and half the view's height, with its down time equal to its event
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** The title on the page the mini bar's pager shows. */
    private static String miniBarTitle(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.main_control_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one shown.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.item_main_control_title)).getText().toString();
            }
        }
        return null;
    }

    /** The row of the tracks tab showing the title. */
    private static View trackRow(Activity activity, String title) {
        View row = find(activity.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private static View find(View view, String title) {
        // Only views with the music_item_title id are matched, and their visibility is not
        // checked.
        if (view.getId() == R.id.music_item_title && title.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
