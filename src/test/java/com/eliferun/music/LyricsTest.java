/*
 * Robolectric tests of lyrics, in two groups. The first drives screens: the player's lyric page,
 * its settings and offset dialogs, picking a file in the folder browser, saving from the editor
 * and from the web screen, the desk-lyric service and the status-bar lyric reset. The second
 * checks rules directly: the parser, charset loading and the loader's order of sources. Screen
 * tests start from mainWithSong, which writes a track "Song" and optionally a song.lrc beside it,
 * scans, and taps the track with NowPlayingTest's helpers. lyricPage then flips to the lyrics and
 * waits for loading. Service tests drain the app's started-service queue through startedService or
 * deliver, and private view fields are read through field.
 */
package com.eliferun.music;

import static com.eliferun.music.NowPlayingTest.click;
import static com.eliferun.music.NowPlayingTest.dialogView;
import static com.eliferun.music.NowPlayingTest.field;
import static com.eliferun.music.NowPlayingTest.find;
import static com.eliferun.music.NowPlayingTest.idleFor;
import static com.eliferun.music.NowPlayingTest.open;
import static com.eliferun.music.NowPlayingTest.openPlayer;
import static com.eliferun.music.NowPlayingTest.row;
import static com.eliferun.music.NowPlayingTest.tap;
import static com.eliferun.music.NowPlayingTest.tapTrackOnMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.dialog.LrcNetSaveDialog;
import app.dialog.LyricAdjustDialog;
import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;
import app.lyric.LyricCallback;
import app.lyric.LyricCharsetDetector;
import app.lyric.LyricRequest;
import app.lyric.LyricUtils;
import app.lyric2.LrcParser;
import app.lyric2.ParseResult;
import data.MusicManager;
import lyric.LyricLine;
import r6.LyricQueue;
import statusbar.StatusBarLyricManager;
import u5.LyricResult;
import u6.TextSource;
import v6.LyricConfig;

/** Synced lyrics on the player, their settings, offset, file picking, editing, saving and the desk lyric. */
public class LyricsTest extends AppTest {
    /**
     * A title tag and two timed lines, due at 1000 ms and 3000 ms.
     */
    private static final String TWO_LINES = "[ti:Song]\n[00:01.00]Line one\n[00:03.00]Line two\n";

    /**
     * The content description carries the current line. After a seek to 0 it reads null at 600 ms,
     * "Line one" at 1200 and 2200 ms, and "Line two" at 3200 ms.
     */
    @Test
    public void syncedLyricBesideTheTrackFollowsPlayback() {
        MusicPlayActivity play = playSong(TWO_LINES);
        LyricView view = lyricPage(play);
        ViewFlipper flipper = (ViewFlipper) view.getParent();
        // Flipper child 1 is the page that shows a loaded lyric.
        assertEquals(1, flipper.getDisplayedChild());
        AudioController.getInstance().seekTo(0, false);
        idleFor(600);
        assertNull(view.getContentDescription());
        idleFor(600);
        assertEquals("Line one", view.getContentDescription());
        idleFor(1000);
        assertEquals("Line one", view.getContentDescription());
        idleFor(1000);
        assertEquals("Line two", view.getContentDescription());

        // a tap on the lyric gives it the screen; the music page brings the controls back
        View controls = play.findViewById(R.id.music_play_control_layout);
        // Tapping the lyric hides the play controls; the "Music" tab shows them again.
        view.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        click(find(play.getWindow().getDecorView(), "Music"));
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    /**
     * A lyric with no time tags still loads (hasLyric) but has no current line, and its settings
     * dialog shows the auto-scroll row and hides the colour row.
     */
    @Test
    public void lyricWithoutTimeTagsShowsWholeWithItsOwnSettings() {
        MusicPlayActivity play = playSong("First verse\nSecond verse\n");
        LyricView view = lyricPage(play);
        assertEquals(1, ((ViewFlipper) view.getParent()).getDisplayedChild());
        assertTrue(view.hasLyric());
        assertNull(view.getContentDescription());
        click(play.findViewById(R.id.music_play_lyric_setting));
        assertEquals(View.VISIBLE, dialogView(play, LyricSettingDialog.class, R.id.lyric_auto_scroll_layout).getVisibility());
        assertEquals(View.GONE, dialogView(play, LyricSettingDialog.class, R.id.lyric_color_layout).getVisibility());
    }

    /**
     * Holding forward for 550 ms makes five steps of 100 ms, so the offset becomes 500 and the
     * dialog title ends "+0.5s". The line due at 3000 ms then shows from 2500 ms: "Line one" at
     * 2400, "Line two" at 2600.
     */
    @Test
    public void adjustingTheOffsetMovesTheSwitchAndIsSaved() {
        MusicPlayActivity play = playSong(TWO_LINES);
        LyricView view = lyricPage(play);
        click(play.findViewById(R.id.music_play_lyric_setting));
        click(dialogView(play, LyricSettingDialog.class, R.id.lyric_adjust_settings));
        View forward = dialogView(play, LyricAdjustDialog.class, R.id.lrc_time_forward);
        // Playback is paused, so only the later seekTo calls set the position that is read.
        AudioController.getInstance().pause();
        hold(forward, 5 * 100 + 50);
        assertEquals(500, AudioController.getInstance().getCurrentMusic().getLyricOffset());
        assertTrue(((TextView) dialogView(play, LyricAdjustDialog.class, R.id.lyric_adjust_title))
                .getText().toString().endsWith("+0.5s"));
        AudioController.getInstance().seekTo(2400, false);
        assertEquals("Line one", view.getContentDescription());
        AudioController.getInstance().seekTo(2600, false);
        assertEquals("Line two", view.getContentDescription());
        // The stored offset is read from the music list after 1.6 s of looper time.
        idleFor(1600);
        assertEquals(500, MusicManager.getInstance().getMusicList(-1).get(0).getLyricOffset());
    }

    /**
     * One tap on size-plus gives size 17, and a release at x = 150 on an 800-wide colour strip
     * picks 0xFFF44336. Both are checked in the preferences, on the view, and in a new player.
     */
    @Test
    public void lyricSettingsChangeSizeAndColourAndAreKept() throws Exception {
        MusicPlayActivity play = playSong(TWO_LINES);
        LyricView view = lyricPage(play);
        click(play.findViewById(R.id.music_play_lyric_setting));
        assertEquals(View.GONE, dialogView(play, LyricSettingDialog.class, R.id.lyric_auto_scroll_layout).getVisibility());
        click(dialogView(play, LyricSettingDialog.class, R.id.lyric_size_plus));
        View colours = dialogView(play, LyricSettingDialog.class, R.id.lyric_color_select);
        // The strip gets its bounds by hand because no layout pass runs, and the touch position is
        // read against them.
        colours.layout(0, 0, 800, 60);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, and that alone picks the colour.
        colours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 30, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(17, MusicPreferences.getInstance().getLyricTextSize());
        assertEquals(0xFFF44336, MusicPreferences.getInstance().getLyricColor());
        // The expected size is 17 sp in pixels for the test display.
        assertEquals(sp(17), textSize(view), 0.01f);
        assertEquals(0xFFF44336, field(view, "currentColor"));

        // the player opened again shows the kept settings
        MusicPlayActivity again = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        // A new player reads the size and colour from the preferences.
        LyricView view2 = lyricPage(again);
        assertEquals(sp(17), textSize(view2), 0.01f);
        assertEquals(0xFFF44336, field(view2, "currentColor"));
    }

    /**
     * With no lyric found, the flipper shows child 3. The route runs search dialog, file option,
     * lyric list, browse menu, then folder browser. Picking other.lrc finishes the browser, binds
     * its path to the track, and brings the page back to child 1.
     */
    @Test
    public void aLyricFilePickedInTheFolderBrowserIsBound() throws Exception {
        File other = write("Music/Lyrics/other.lrc", "[00:01.00]Other one\n", StandardCharsets.UTF_8);
        MusicPlayActivity play = playSong(null);
        LyricView view = lyricPage(play);
        ViewFlipper flipper = (ViewFlipper) view.getParent();
        assertEquals(3, flipper.getDisplayedChild());

        click(play.findViewById(R.id.music_play_lrc_search_layout));
        click(dialogView(play, LyricSearchDialog.class, R.id.lyric_search_file));
        ActivityLyricList list = open(play, ActivityLyricList.class);
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_lyric_browse, 0);
        ActivityLrcBrowser browser = open(list, ActivityLrcBrowser.class);
        RecyclerView files = browser.findViewById(R.id.recyclerview);
        // The browser's first row is opened before the folder names are looked for.
        click(row(files, 0));
        for (String name : new String[]{"Music", "Lyrics", "other.lrc"}) {
            // Each name is awaited before it is clicked, since the rows appear only after the
            // listing loads.
            TestTracks.waitFor(() -> find(files, name) != null);
            click(find(files, name));
        }
        assertTrue(browser.isFinishing());
        assertEquals(other.getAbsolutePath(), MusicManager.getInstance().getMusicList(-1).get(0).getLyricPath());
        TestTracks.waitFor(view::hasLyric);
        assertEquals(1, flipper.getDisplayedChild());
    }

    /**
     * The loop runs twice, so the second pass opens the editor on the first pass's saved text.
     * Each save writes song.lrc beside the track, binds it, and shows its line due at 100 ms.
     */
    @Test
    public void textSavedInTheEditorBecomesTheTrackLyric() throws Exception {
        MusicPlayActivity play = playSong(TWO_LINES);
        LyricView view = lyricPage(play);
        for (String line : new String[]{"Edited", "Edited again"}) {
            String text = "[00:00.10]" + line;
            click(play.findViewById(R.id.music_play_lyric_search));
            click(dialogView(play, LyricSearchDialog.class, R.id.lyric_search_edit));
            ActivityLyricEdit edit = open(play, ActivityLyricEdit.class);
            EditText input = edit.findViewById(R.id.lrc_edit_input);
            // Waits for either the original lyric or the previous edit, whichever the editor
            // loads.
            TestTracks.waitFor(() -> input.getText().toString().contains("Line one") || input.getText().toString().contains("Edited"));
            input.setText(text);
            ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);
            TestTracks.waitFor(edit::isFinishing);
            File lrc = new File(new File(songPath()).getParentFile(), "song.lrc");
            assertEquals(text, new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
            assertEquals(lrc.getAbsolutePath(), MusicManager.getInstance().getMusicList(-1).get(0).getLyricPath());
            TestTracks.waitFor(() -> line.equals(String.valueOf(view.getContentDescription())));
        }
    }

    /**
     * Text copied to the clipboard on the web screen is offered by the save dialog. Confirming
     * writes it to Song.lrc beside the track, capitalised like the title, and the page then shows
     * the line.
     */
    @Test
    public void copiedTextSavedFromTheWebScreenBecomesTheLyric() throws Exception {
        MusicPlayActivity play = playSong(null);
        LyricView view = lyricPage(play);
        click(play.findViewById(R.id.music_play_lrc_search_layout));
        click(dialogView(play, LyricSearchDialog.class, R.id.lyric_search_web));
        ActivityLrcNetSearch web = open(play, ActivityLrcNetSearch.class);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", "[00:00.10]From the web"));
        // The looper runs so the screen can react to the new clip and show its dialog.
        ShadowLooper.idleMainLooper();
        click(dialogView(web, LrcNetSaveDialog.class, R.id.dialog_button_ok));
        TestTracks.waitFor(web::isFinishing);
        File lrc = new File(new File(songPath()).getParentFile(), "Song.lrc");
        assertEquals("[00:00.10]From the web", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        TestTracks.waitFor(() -> "From the web".equals(String.valueOf(view.getContentDescription())));
    }

    /**
     * Without the overlay permission, a click asks for it in settings, starts no service and
     * leaves the switch off. With it, the service starts but shows nothing while the player is in
     * the foreground. Stopping both activities shows the view, and starting the player hides it
     * again.
     */
    @Test
    public void deskLyricShowsItsWindowOnlyWithTheOverlayPermissionAndTheAppInTheBackground() throws Exception {
        MainActivity main = mainWithSong(TWO_LINES);
        MusicPlayActivity play = openPlayer(main);
        lyricPage(play);
        click(play.findViewById(R.id.music_play_lyric_setting));
        View desk = dialogView(play, LyricSettingDialog.class, R.id.lyric_desk_select);
        click(desk);
        Intent asked = Shadows.shadowOf(play).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertNull(startedService(DeskLrcService.class));
        assertFalse(desk.isSelected());

        ShadowSettings.setCanDrawOverlays(true);
        click(desk);
        assertTrue(desk.isSelected());
        Intent start = startedService(DeskLrcService.class);
        assertNotNull(start);
        // The service is built from the start intent the switch queued.
        ServiceController<DeskLrcService> service = Robolectric.buildService(DeskLrcService.class, start).create().startCommand(0, 1);
        // hidden while the player shows; the app sent to the background shows it
        assertNull(deskLrcView(service.get()));
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        screens.callActivityOnStop(main);
        screens.callActivityOnStop(play);
        // The service is handed the starts queued since the activities stopped, and its window is
        // checked after that.
        deliver(service);
        LrcView lrcView = deskLrcView(service.get());
        assertNotNull(lrcView);
        AudioController.getInstance().seekTo(0, false);
        // 3200 ms after a seek to 0 is past the second line's 3000 ms.
        idleFor(3200);
        // The lyric data and current line are private, so they and getLine are reached by
        // reflection.
        Object lyrics = field(lrcView, "lyrics");
        int current = (int) field(lrcView, "currentLine");
        assertEquals("Line two", lyrics.getClass().getMethod("getLine", int.class).invoke(lyrics, current));
        screens.callActivityOnStart(play);
        deliver(service);
        assertNull(deskLrcView(service.get()));
    }

    /**
     * Enables the status-bar lyric and tap-to-open, picks gravity item 1, taps alpha down to 0 and
     * picks colour row 2. A confirmed reset then restores centre gravity, full alpha and
     * 0xFFFFFFFF, but leaves both switches on.
     */
    @Test
    public void statusBarLyricResetKeepsTheSwitchesAndAlignment() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        click(settings.findViewById(R.id.preference_status_bar_lyrics));
        ActivityStatusBarLyrics page = open(settings, ActivityStatusBarLyrics.class);
        View enable = page.findViewById(R.id.preference_sbar_lyric_enable);
        View tapToOpen = page.findViewById(R.id.preference_sbar_lyric_clickable);
        click(enable);
        click(tapToOpen);
        click(page.findViewById(R.id.preference_sbar_lyric_gravity));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        SeekBar alpha = page.findViewById(R.id.sbar_lyric_alpha_seek);
        tap(alpha);
        click(row(page.findViewById(R.id.sbar_lyric_color_list), 2));
        LyricConfig config = StatusBarLyricManager.getInstance().getConfig();
        assertEquals(0f, config.getAlpha(), 0.01f);

        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_reset, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive));
        assertTrue(config.isEnabled() && enable.isSelected());
        assertTrue(config.isClickable() && tapToOpen.isSelected());
        assertEquals(Gravity.CENTER, config.getGravity());
        // The page shows "Center" once gravity is reset.
        assertNotNull(find(page.getWindow().getDecorView(), "Center"));
        assertEquals(alpha.getMax(), alpha.getProgress());
        assertEquals(0xFFFFFFFF, config.getColor());
    }

    // ---- rules ----

    @Test
    public void parserReadsOffsetsSeveralTagsBadLinesAndPlainText() {
        // An offset tag is subtracted from each time, and a line with two tags becomes two entries
        // (1000 - 500 = 500, 5500 - 500 = 5000). Lines without a valid tag are appended to the
        // previous line, the blank line is dropped, a tag with no text gives an empty line, and
        // entries are sorted by time.
        ParseResult timed = parse("[ti:T]\n[ar:A]\n[offset:500]\n[00:01.00][00:05.5]Hi\n[00:03.50]Mid\nmore\n"
                + "[xx:yy]not a tag\n[01:aa]bad time\n\n[00:07]\n");
        assertEquals(0, timed.getStatus());
        assertEquals("500:Hi|3000:Mid\nmore\n[xx:yy]not a tag\n[01:aa]bad time|5000:Hi|6500:", lines(timed));

        // A negative offset moves lines later: 1000 - (-300) = 1300.
        assertEquals("1300:a", lines(parse("[offset:-300]\n[00:01.00]a\n")));
        // Fractions of three digits and tags with none both parse (2000 and 1000), and a second
        // line at 1000 ms is joined to the first with a newline.
        assertEquals("1000:a\nb|2000:c", lines(parse("[00:01.00]a\n[00:02.000]c\n[00:01]b\n")));

        ParseResult plain = parse("Hello\nWorld\n");
        // Text without tags gives status 5 and one entry at -1 holding all of it.
        assertEquals(5, plain.getStatus());
        assertEquals("-1:Hello\nWorld\n", lines(plain));
        // Input holding only a title tag gives status 4.
        assertEquals(4, parse("\n[ti:Only a title]\n").getStatus());
    }

    @Test
    public void lyricFilesAreReadInTheirCharset() throws Exception {
        String text = "[00:01.00]你好，世界\n";
        String[][] cases = {{"UTF-8", "utf8.lrc"}, {"GBK", "gbk.lrc"}, {"UTF-16LE", "le.lrc"}, {"UTF-16BE", "be.lrc"}};
        for (String[] c : cases) {
            // UTF-16 files get their standard byte-order mark written before the body; UTF-8 and
            // GBK files get none.
            byte[] bom = c[0].equals("UTF-16LE") ? new byte[]{(byte) 0xFF, (byte) 0xFE}
                    : c[0].equals("UTF-16BE") ? new byte[]{(byte) 0xFE, (byte) 0xFF} : new byte[0];
            File file = write("Lyrics/" + c[1], bom, text.getBytes(Charset.forName(c[0])));
            LyricResult result = LyricUtils.loadFromPath(file.getAbsolutePath());
            // The message names the charset when a case fails.
            assertEquals(c[0], 0, result.getState());
            assertEquals(c[0], "你好，世界", result.getLines().get(0).getText());
        }
        // A UTF-8 file with a byte-order mark is read too; getTextAt(1000) takes the line due at 1
        // s.
        File bom8 = write("Lyrics/bom8.lrc", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text.getBytes(StandardCharsets.UTF_8));
        assertEquals("你好，世界", LyricUtils.loadFromPath(bom8.getAbsolutePath()).getTextAt(1000));
        // The detector reads the gbk.lrc written by the loop above.
        assertEquals("GBK", LyricCharsetDetector.detectCharset(new File(bom8.getParentFile(), "gbk.lrc").getAbsolutePath()));
        // A missing file gives state 3.
        assertEquals(3, LyricUtils.loadFromPath(bom8.getParent() + "/missing.lrc").getState());
    }

    /**
     * A track with no lyric gives state 3. A track.LRC in upper case is found, a lower-case
     * track.lrc is then taken over it, and a bound path is taken over both.
     */
    @Test
    public void loaderPrefersTheBoundFileThenTheOneBesideTheTrack() throws Exception {
        File audio = TestTracks.add("Music/Order", "track.mp3", "Track", "Ann", "Order", 60_000);
        // A bare Music with id 7 and only a path keeps the scanned list out of the lookup.
        Music music = new Music(7);
        music.setPath(audio.getAbsolutePath());
        assertEquals(3, load(music).getState());

        write("Music/Order/track.LRC", "[00:01]upper\n", StandardCharsets.UTF_8);
        assertEquals("upper", load(music).getTextAt(1000));
        write("Music/Order/track.lrc", "[00:01]beside\n", StandardCharsets.UTF_8);
        assertEquals("beside", load(music).getTextAt(1000));
        File bound = write("Lyrics/bound.lrc", "[00:01]bound\n", StandardCharsets.UTF_8);
        music.setLyricPath(bound.getAbsolutePath());
        assertEquals("bound", load(music).getTextAt(1000));
    }

    // ---- helpers ----

    /** A track "Song" (with the lyric beside it, when given), scanned, tapped on the main screen, and the player opened. */
    private static MusicPlayActivity playSong(String lrc) {
        return openPlayer(mainWithSong(lrc));
    }

    private static MainActivity mainWithSong(String lrc) {
        File audio = TestTracks.add("Music/First", "song.mp3", "Song", "Ann", "First", 180_000);
        // The lyric is written before the scan, beside the track under the same base name.
        if (lrc != null) write("Music/First/song.lrc", lrc, StandardCharsets.UTF_8);
        TestTracks.scan();
        // Checks that the scanned list's first entry is this track, which songPath and the list
        // lookups rely on.
        assertEquals(audio.getAbsolutePath(), songPath());
        return tapTrackOnMainScreen("Song");
    }

    private static String songPath() {
        // The first entry of the list from getMusicList(-1).
        return MusicManager.getInstance().getMusicList(-1).get(0).getPath();
    }

    /** Turns the player to its lyric page and waits for the lyric to load. */
    private static LyricView lyricPage(MusicPlayActivity play) {
        click(find(play.getWindow().getDecorView(), "Lyrics"));
        TestTracks.waitFor(() -> {
            LyricView v = play.findViewById(R.id.music_play_lrc);
            // Loading is over once the flipper shows any child other than 0.
            return v != null && ((ViewFlipper) v.getParent()).getDisplayedChild() != 0;
        });
        return play.findViewById(R.id.music_play_lrc);
    }

    /** Holds the view down for the time (the repeat listener runs meanwhile), then lifts. */
    private static void hold(View v, long millis) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and the release is stamped millis later.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(millis);
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The last start of that service since the last call, null when there was none. */
    private static Intent startedService(Class<?> service) {
        Intent found = null;
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each match overwrites the last, so the latest start wins, and starts of other
            // services are dropped from the queue.
            if (service.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    /** Hands the service every start of it since the last call, as Android does. */
    private static void deliver(ServiceController<?> service) {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.get().getClass().getName().equals(next.getComponent().getClassName())) {
                // Each matching start is delivered with start id 2; starts of other services are
                // dropped.
                service.withIntent(next).startCommand(0, 2);
            }
        }
    }

    /** The desk lyric's view in the service's windows, null when none shows. */
    private static LrcView deskLrcView(Context service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        LrcView found = null;
        // The last window that holds an LrcView wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (findLrcView(window) != null) found = findLrcView(window);
        }
        return found;
    }

    private static LyricResult load(Music music) {
        AtomicReference<LyricResult> loaded = new AtomicReference<>();
        // FLAG_PATH | FLAG_BESIDE asks for the bound path and the file beside the track. The
        // callback is always enabled and always reloads. The result is kept in an AtomicReference
        // and awaited with waitFor.
        LyricQueue.getInstance().load(new LyricRequest(music), LyricQueue.FLAG_PATH | LyricQueue.FLAG_BESIDE, new LyricCallback() {
            public boolean isEnabled(Context context) { return true; }
            public boolean needsReload(LyricRequest request) { return true; }
            public void onRequestStart(LyricRequest request) { }
            public void onLyricLoaded(LyricRequest request, LyricResult result) { loaded.set(result); }
        });
        TestTracks.waitFor(() -> loaded.get() != null);
        return loaded.get();
    }

    private static ParseResult parse(String text) {
        // Parses text held in memory, with no file involved.
        return new LrcParser().parse(new TextSource(text));
    }

    private static String lines(ParseResult result) {
        // Entries read "time:text" and are joined by "|", e.g. "500:Hi|3000:Mid".
        StringBuilder b = new StringBuilder();
        for (LyricLine line : result.getLyrics()) {
            b.append(b.length() > 0 ? "|" : "").append(line.getTime()).append(':').append(line.getText());
        }
        return b.toString();
    }

    private static File write(String path, String text, Charset charset) {
        return write(path, new byte[0], text.getBytes(charset));
    }

    private static File write(String path, byte[] head, byte[] body) {
        // Paths are under external storage, and missing folders are created.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The head is written first, so a byte-order mark precedes the text.
            out.write(head);
            out.write(body);
        } catch (IOException e) {
            // IOException is rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
        return file;
    }

    private static float sp(int size) {
        // Converts sp to pixels with the application's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    private static float textSize(LyricView view) throws Exception {
        // The view's private paint holds the drawn text size.
        return ((android.graphics.Paint) field(view, "paint")).getTextSize();
    }

    /**
     * Depth-first search that returns the first LrcView found, or null.
     */
    private static LrcView findLrcView(View v) {
        if (v instanceof LrcView) return (LrcView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                LrcView f = findLrcView(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
