/*
 * Robolectric tests that drive the library screens as a user would: they seed tracks with
 * TestTracks, start the app from its welcome screen, tap views found by their visible text and
 * follow each started activity by building it from the recorded intent. Nothing lays out or runs
 * posted work on its own here, so the helpers at the end measure the window at 480x800, idle the
 * main looper and poll until the expected texts appear. The helpers are package-visible and shared
 * with other test classes.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.dialog.QueueListDialog;
import app.fragment2.MainFragment;
import app.fragment2.MusicSetDetailFragment;
import app.library.ui.MainTabHelper;
import data.MusicManager;

/** Browse the library in the main screen's tabs, a set's tracks, folders, sidebar, shortcuts. */
public class BrowseTest extends AppTest {

    /**
     * Six tabs in a fixed order: playlists (favourites and the new one), tracks, albums First and
     * Second, artists Ann and Bob, a page with only Unknown, and folders with the directory and
     * hidden-folders rows around them.
     */
    @Test
    public void eachTabListsItsSetsAndASetOpensItsTracks() {
        TestTracks.addThreeAndScan();
        MusicManager.getInstance().createPlaylist("Road trip");
        MainActivity main = launchMain();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment");
        TabLayout tabLayout = main.findViewById(R.id.tabs);
        assertEquals(6, tabLayout.getTabCount());
        String[][] expected = {{main.getString(R.string.my_favorite), "Road trip"}, {"Alpha", "Beta", "Gamma"},
                {"First", "Second"}, {"Ann", "Bob"}, {"Unknown"},
                {main.getString(R.string.music_directory), "First", "Second", main.getString(R.string.hidden_folders)}};
        for (int i = 0; i < 6; i++) {
            tabLayout.getTabAt(i).select();
            int tab = i;
            // The selected page and its rows may appear later, so each check lays out again and
            // retries until the current page's view holds every expected text.
            TestTracks.waitFor(() -> {
                layout(main);
                Fragment page = tabs.getCurrentFragment();
                return page != null && page.getView() != null && texts(page.getView()).containsAll(Arrays.asList(expected[tab]));
            });
            // From the albums tab on, no page may show the track title Alpha, which shows these
            // pages list sets and not tracks.
            if (i >= 2) assertFalse(texts(tabs.getCurrentFragment().getView()).contains("Alpha"));
        }

        // the playlists tab showed its guide once
        Fragment guide = main.getSupportFragmentManager().findFragmentByTag("GuideFragment");
        // The guide appeared while the loop visited the playlists tab; its button dismisses it,
        // and the layout round lets the removal happen.
        assertNotNull(guide);
        guide.getView().findViewById(R.id.gide_button).performClick();
        layout(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("GuideFragment") == null);

        // offline, local taps still act; a second tap on a row at once is ignored
        Shadows.shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tabLayout.getTabAt(2).select();
        TestTracks.waitFor(() -> { layout(main); return tabs.getCurrentFragment().getView() != null; });
        // click idles the looper after each tap, so the second tap comes after the first was
        // handled; the first tap's activity is taken below, and the following null shows that the
        // second tap started nothing.
        click(tabs.getCurrentFragment().getView(), "First");
        click(tabs.getCurrentFragment().getView(), "First");
        Activity album = next(main);
        assertTrue(album instanceof ActivityAlbumMusic);
        // getNextStartedActivity takes the intent out, so null means no further start was
        // recorded.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        waitShown(album, "Beta");
        assertTrue(texts(album).contains("Alpha"));
        // Album First's screen lists only its own tracks, Alpha and Beta.
        assertFalse(texts(album).contains("Gamma"));
        // the set's screen has the control bar too, whose queue button opens the queue sheet
        NowPlayingTest.click(album.findViewById(R.id.main_list));
        assertNotNull(NowPlayingTest.dialogView(album, QueueListDialog.class, R.id.current_list_title));

        // Going back through tab 0 revisits the playlists tab, and the check below shows the
        // dismissed guide does not come back.
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(3).select();
        waitShown(main, "Bob");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("GuideFragment") == null);
        click(tabs.getCurrentFragment().getView(), "Bob");
        Activity artist = next(main);
        waitShown(artist, "Gamma");
        // Artist Bob's screen lists Gamma and not Alpha.
        assertFalse(texts(artist).contains("Alpha"));

        // offline, the queue sheet's "add to playlist" opens the playlist picker
        click(artist.findViewById(R.id.recyclerview), "Gamma");
        // Gamma was tapped to play just before, then the queue sheet's add row is tapped with no
        // network.
        NowPlayingTest.click(artist.findViewById(R.id.main_list));
        NowPlayingTest.click(NowPlayingTest.dialogView(artist, QueueListDialog.class, R.id.current_list_add));
        assertEquals(ActivityPlaylistSelect.class.getName(), Shadows.shadowOf(artist).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no tracks the tracks tab shows the empty text with a rescan action; a track added
     * afterwards appears once the scan screen reports that it has finished.
     */
    @Test
    public void anEmptyLibraryShowsTheEmptyStateWithARescan() {
        MainActivity main = launchMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitShown(main, main.getString(R.string.list_is_empty));
        TestTracks.add("Music", "one.mp3", "Alpha", "Ann", "First", 180_000);
        click(main.getWindow().getDecorView(), main.getString(R.string.rescan_library));
        Activity scan = next(main);
        // Waits on the scan screen's status text instead of a fixed delay.
        TestTracks.waitFor(() -> scan.getString(R.string.scan_finished)
                .contentEquals(((TextView) scan.findViewById(R.id.scan_music_path)).getText()));
        waitShown(main, "Alpha");
        assertFalse(texts(main).contains(main.getString(R.string.list_is_empty)));
    }

    @Test
    public void hiddenTabsShiftThePositionsAndTheTabIsRememberedById() {
        TestTracks.addThreeAndScan();
        List<MainTabHelper.TabItem> tabItems = new ArrayList<>();
        // Ids 0..5 follow the default tab order and the flag says whether a tab shows; hiding id 1
        // leaves five tabs, so albums moves to position 1 and position 3 holds the tab whose page
        // shows Unknown.
        for (int id = 0; id < 6; id++) tabItems.add(new MainTabHelper.TabItem(id, id != 1));
        MainTabHelper.saveTabList(tabItems);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        layout(first.get());
        TabLayout tabLayout = first.get().findViewById(R.id.tabs);
        assertEquals(5, tabLayout.getTabCount());
        assertEquals("ALBUMS", tabLayout.getTabAt(1).getText().toString());
        tabLayout.getTabAt(3).select();
        waitShown(first.get(), "Unknown");
        // The first activity is destroyed and the next one is built without saved instance state,
        // so the selected tab must come from stored settings.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout(again);
        assertEquals(3, ((TabLayout) again.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void aSortChoiceReordersTheTracks() {
        TestTracks.addThreeAndScan();
        MainActivity main = launchMain();
        TabLayout tabLayout = main.findViewById(R.id.tabs);
        tabLayout.getTabAt(1).select();
        waitShown(main, "Gamma");
        // Before any choice the tracks show in title order Alpha, Beta, Gamma.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(main));

        main.findViewById(R.id.menu_more).performClick();
        // Sort by opens a second popup, and clickPopup always uses the latest one, so the two
        // calls pick the submenu item.
        clickPopup(main.getString(R.string.sort_by));
        clickPopup(main.getString(R.string.sort_title_reverse));
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Gamma", "Beta", "Alpha")); });

        // the albums' own popups: their order, and a grid in place of the list
        tabLayout.getTabAt(2).select();
        waitShown(main, "Second");
        main.findViewById(R.id.menu_more).performClick();
        clickPopup(main.getString(R.string.sort_by));
        clickPopup(main.getString(R.string.sort_title_reverse));
        // Reversed, Second comes before First in layout order; Second was already waited for
        // above.
        TestTracks.waitFor(() -> {
            layout(main);
            List<String> texts = texts(main);
            return texts.contains("First") && texts.indexOf("Second") < texts.indexOf("First");
        });
        main.findViewById(R.id.menu_more).performClick();
        clickPopup(main.getString(R.string.view_as));
        clickPopup(main.getString(R.string.view_as_grid));
        layout(main);
        // The albums page is taken from MainFragment's current page, and the grid choice must have
        // replaced its list's layout manager with a GridLayoutManager.
        Fragment albums = ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment")).getCurrentFragment();
        RecyclerView list = albums.getView().findViewById(R.id.recyclerview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(list).contains("First"));
    }

    @Test
    public void foldersOpenTheirTracksAndTheDirectoryWalksTheTree() {
        TestTracks.addThreeAndScan();
        MainActivity main = launchMain();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainFragment");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).select();
        waitShown(main, "Second");

        // A folder row opens the playlist track screen with that folder's tracks; folder Second
        // holds only Gamma.
        click(tabs.getCurrentFragment().getView(), "Second");
        Activity folder = next(main);
        assertTrue(folder instanceof ActivityPlaylistMusic);
        waitShown(folder, "Gamma");
        assertFalse(texts(folder).contains("Alpha"));

        // Simulated time passes first, so this tap is not an immediate second tap, which the first
        // test shows is ignored.
        NowPlayingTest.idleFor(500);
        click(tabs.getCurrentFragment().getView(), main.getString(R.string.music_directory));
        Activity directory = next(main);
        assertTrue(directory instanceof ActivityMusicDirectory);
        waitShown(directory, "First");
        assertTrue(texts(directory).contains("Second"));
        // The directory starts at the level holding folders First and Second, and file names show
        // only inside a folder.
        assertFalse(texts(directory).contains("one.mp3"));
        click(directory.getWindow().getDecorView(), "First");
        waitShown(directory, "two.mp3");
        assertTrue(texts(directory).contains("one.mp3"));
        assertFalse(texts(directory).contains("Second"));
        // a track plays with its folder's tracks as the queue
        click(directory.findViewById(R.id.recyclerview), "two.mp3");
        // Tapping two.mp3 plays Beta, with that folder's two files as the queue.
        TestTracks.waitFor(() -> AudioController.getInstance().getCurrentMusic() != null
                && "Beta".equals(AudioController.getInstance().getCurrentMusic().getTitle()));
        assertEquals(2, AudioController.getInstance().getQueueSize());
        // The first back goes one level up and leaves the screen open; only the back at the top
        // level finishes it.
        directory.onBackPressed();
        waitShown(directory, "Second");
        assertFalse(directory.isFinishing());
        directory.onBackPressed();
        assertTrue(directory.isFinishing());
    }

    @Test
    public void theSidebarRoutesEachRowToItsScreen() {
        TestTracks.addThreeAndScan();
        MainActivity main = launchMain();
        String[][] routes = {{"slidingmenu_scan", "ScanMusicActivity"}, {"slidingmenu_equalizer", "ActivityEqualizer"},
                {"slidingmenu_skin", "ActivityTheme"}, {"slidingmenu_widget", "ActivityWidget"},
                {"slidingmenu_setting", "ActivitySetting"}, {"slidingmenu_sleep", "ActivitySleep"},
                {"slidingmenu_drive", "ActivityDriveRemind"}, {"slidingmenu_vip_member", "ActivityBillingPurchase"},
                {"slidingmenu_feedback", "ActivityFeedback"}, {"slidingmenu_hidden_folders", "ActivityHiddenFolders"}};
        ViewGroup toolbar = main.findViewById(R.id.main_tb);
        // Each ImageButton in the toolbar is clicked, so the sidebar's opening button is among
        // them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        layout(main);
        for (String[] route : routes) {
            // Each row is found by its id name at run time, then clicked, and the class of the
            // activity it started is checked.
            int id = main.getResources().getIdentifier(route[0], "id", main.getPackageName());
            main.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            // Each intent is taken out as it is read, so every row's check sees only its own
            // start.
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertNotNull(route[0], started);
            assertEquals(route[0], "com.prisario.music.activity." + route[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void aShortcutOpensItsSetOrTheSearch() throws Exception {
        TestTracks.addThreeAndScan();
        MusicManager manager = MusicManager.getInstance();
        MusicSet road = manager.createPlaylist("Road trip");
        // Road trip gets the tracks of the first album set, which the checks below show to be
        // Alpha and Beta.
        manager.addMusicsToSet(manager.getMusicList(manager.getMusicSets(MusicSet.ALBUM).get(0)), road);
        MainActivity main = launchMain();
        ActivityPlaylistMusic.start(main, road, false);
        Activity playlist = next(main);
        waitShown(playlist, "Beta");
        playlist.findViewById(R.id.menu_more).performClick();
        clickPopup(playlist.getString(R.string.add_to_home_screen));
        // Exactly one pinned shortcut shows the menu item asked for one.
        List<ShortcutInfo> pinned = playlist.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());

        // The shortcut's intent is followed as a launcher would, through ActivityShortcutLauncher,
        // which lists the playlist's tracks.
        Activity launcher = follow(pinned.get(0).getIntent());
        assertTrue(launcher instanceof ActivityShortcutLauncher);
        waitShown(launcher, "Beta");
        assertTrue(texts(launcher).contains("Alpha"));
        assertFalse(texts(launcher).contains("Gamma"));

        // once the playlist is deleted its shortcut closes with a note
        manager.deleteMusicSet(road);
        // The same intent after deletion makes the launcher screen finish and leave the not-found
        // toast.
        Activity gone = follow(pinned.get(0).getIntent());
        TestTracks.waitFor(gone::isFinishing);
        assertEquals(gone.getString(R.string.playlist_not_exit), ShadowToast.getTextOfLatestToast());

        // the launcher's four shortcuts: shuffle all, play, search, recently added
        List<Intent> shortcuts = launcherShortcuts();
        assertEquals(4, shortcuts.size());
        // Shuffle all finishes its screen at once and plays all three tracks.
        assertTrue(follow(shortcuts.get(0)).isFinishing());
        TestTracks.waitFor(() -> AudioController.getInstance().isPlaying());
        assertEquals(3, AudioController.getInstance().getQueueSize());
        // Pausing first lets the play shortcut show that it starts playback on its own.
        AudioController.getInstance().playOrPause();
        assertFalse(AudioController.getInstance().isPlaying());
        assertTrue(follow(shortcuts.get(1)).isFinishing());
        TestTracks.waitFor(() -> AudioController.getInstance().isPlaying());
        // Search and recently added stay open, each hosting its own fragment.
        FragmentActivity search = follow(shortcuts.get(2));
        assertNotNull(search.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
        FragmentActivity recent = follow(shortcuts.get(3));
        waitShown(recent, "Gamma");
        assertTrue(recent.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MusicSetDetailFragment);
    }

    /** The intents of the shortcuts that the launcher activity's meta-data offers a launcher. */
    private static List<Intent> launcherShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WelcomeActivity.class), PackageManager.GET_META_DATA);
        // The android.app.shortcuts meta-data holds the XML resource id, and getXml parses that
        // resource.
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        List<Intent> intents = new ArrayList<>();
        // Pull events are walked to END_DOCUMENT, and only start tags named intent count, so the
        // list follows the file's order.
        for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlResourceParser.START_TAG && "intent".equals(xml.getName())) {
                // Only action and targetClass are read from the android namespace, making an
                // explicit intent; any other attribute is ignored.
                intents.add(new Intent(xml.getAttributeValue(ns, "action")).setClassName(app, xml.getAttributeValue(ns, "targetClass")));
            }
        }
        return intents;
    }

    /**
     * Folder rows show only the last path part and sort by it: Disc2, Live, Rooms, though their
     * parents Alpha, Beta, Ceta would give Rooms, Live, Disc2.
     */
    @Test
    public void foldersSortByTheNameTheirRowsShow() {
        TestTracks.add("Music/Alpha/Rooms", "one.mp3", "One", "Ann", "First", 180_000);
        TestTracks.add("Music/Beta/Live", "two.mp3", "Two", "Ann", "First", 180_000);
        TestTracks.add("Music/Ceta/Disc2", "three.mp3", "Three", "Ann", "First", 180_000);
        MainActivity main = launchMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).select();
        waitShown(main, "Rooms");
        List<String> texts = texts(main);
        // The texts are the failure message, so a wrong order shows what was on screen.
        assertTrue(texts.toString(), texts.indexOf("Disc2") < texts.indexOf("Live") && texts.indexOf("Live") < texts.indexOf("Rooms"));
    }

    // ---------------------------------------------------------------- helpers (also used by ScanTest, SearchTest)

    /** Starts the app from its launcher screen, with the storage permission, and goes on to the main screen. */
    static MainActivity launchMain() {
        // The audio permission is granted before the welcome screen starts;
        // peekNextStartedActivity leaves the intent in place for next to take.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestTracks.waitFor(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(welcome);
        layout(main);
        return main;
    }

    /** Starts the activity the given one asked for, as the system would. */
    static FragmentActivity next(Activity from) {
        // Idling first runs any posted start before the recorded intent is taken.
        ShadowLooper.idleMainLooper();
        return follow(Shadows.shadowOf(from).getNextStartedActivity());
    }

    static FragmentActivity follow(Intent intent) {
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup brings the activity to the resumed, visible state, and passing the intent lets
            // the screen read its extras; the cast needs a FragmentActivity.
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(cls, intent).setup().get();
            layout(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Lays the window out on a 480x800 screen and runs what that posts. */
    static void layout(Activity activity) {
        // Three rounds, so views added or changed by work run in one round get measured and laid
        // out in the next; each round moves the main looper on by 50 ms of simulated time.
        for (int i = 0; i < 3; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitShown(Activity activity, String text) {
        TestTracks.waitFor(() -> {
            layout(activity);
            // The text must match one shown TextView's whole text exactly.
            return texts(activity).contains(text);
        });
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, and empty texts are left
        // out; the order is depth first, parents before children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown track titles (R.id.music_item_title rows), in order. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (String t : texts(activity)) {
            // Only the three seeded titles are kept, in the order shown, so other row texts do not
            // affect the comparisons.
            if (t.equals("Alpha") || t.equals("Beta") || t.equals("Gamma")) titles.add(t);
        }
        return titles;
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Depth-first search for the first visible TextView whose text equals text; contentEquals
        // compares styled text by its characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row showing the text (the nearest view that handles clicks). */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item of that title in the popup shown last. */
    static void clickPopup(String title) {
        // Idling first lets the popup opened by the previous click be shown.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        ListView list = popup.getContentView().findViewById(R.id.popup_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, not taken from the list, which may not have laid
            // them out; performItemClick passes the position as the id too.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(title + " not in the popup");
    }
}
