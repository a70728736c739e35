/*
 * Robolectric tests of the music scan: tracks are registered through TestTracks, scanned from the
 * scan screen or by TestTracks.scan(), and then checked by the titles MusicManager returns for a
 * set. titles() and names() turn sets and tracks into plain strings for comparison.
 * openScanScreen, waitScanned and checkBox drive the scan screens. addSmall changes a registered
 * track so that its file and its recorded size are both small. Playlists, favourites and play
 * counts made between scans show what a rescan keeps.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.ScanSettingActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.MusicPreferences;
import data.MusicManager;

/** The scan's rules: what the scan takes in, what a rescan keeps, and the library's sets. */
public class ScanTest extends AppTest {

    @Test
    public void theScanSkipsSmallFilesAndWhenSetShortOnes() throws Exception {
        // Durations are in milliseconds: Long runs three minutes and Jingle thirty seconds, under
        // the sixty-second limit.
        TestTracks.add("Music", "long.mp3", "Long", "Ann", "First", 180_000);
        TestTracks.add("Music", "jingle.mp3", "Jingle", "Ann", "First", 30_000);
        addSmall("Music", "tiny.mp3", "Tiny");
        MainActivity main = BrowseTest.launchMain();
        // defaults: files under 50 KB are left out, short ones are not
        assertEquals(Arrays.asList("Jingle", "Long"), titles(MusicSet.ALL));

        ScanMusicActivity scan = openScanScreen(main);
        // These clicks turn the short-file rule on and the small-file rule off, so after the scan
        // Jingle is gone and Tiny is in.
        scan.findViewById(R.id.scan_music_ignore_short).performClick();
        scan.findViewById(R.id.scan_music_ignore_small).performClick();
        scan.findViewById(R.id.scan_music_start).performClick();
        waitScanned(scan);
        assertEquals(Arrays.asList("Long", "Tiny"), titles(MusicSet.ALL));
        // The short-file choice is saved in preferences.
        assertTrue(MusicPreferences.getInstance().isIgnore60Seconds());
    }

    @Test
    public void aScanOfChosenFoldersLooksOnlyThereAndKeepsTheRest() {
        TestTracks.add("Music/First", "one.mp3", "One", "Ann", "First", 180_000);
        TestTracks.add("Music/First", "two.mp3", "Two", "Ann", "First", 180_000);
        TestTracks.add("Music/FirstB", "three.mp3", "Three", "Bob", "Second", 180_000);
        TestTracks.add("Music/Second", "four.mp3", "Four", "Bob", "Second", 180_000);
        MainActivity main = BrowseTest.launchMain();
        MusicManager manager = MusicManager.getInstance();
        List<Music> all = manager.getMusicList(new MusicSet(MusicSet.ALL));
        // ALL comes sorted by title (Four, One, Three, Two), so get(1) is One and get(0) is Four.
        List<Music> oneAndFour = Arrays.asList(all.get(1), all.get(0));
        MusicSet mix = manager.createPlaylist("Mix");
        manager.addMusicsToSet(oneAndFour, mix);
        manager.addMusicsToSet(oneAndFour, new MusicSet(MusicSet.FAVORITE));
        // Five is added only after the first scan, so only the coming scan could take it in.
        TestTracks.add("Music/Second", "five.mp3", "Five", "Bob", "Second", 180_000);
        ScanMusicActivity scan = openScanScreen(main);
        scan.findViewById(R.id.scan_music_folders).performClick();
        // Peeked, not taken, so the request can be answered once the picker is done.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(scan).peekNextStartedActivityForResult();
        Activity picker = BrowseTest.next(scan);
        assertTrue(picker instanceof ScanSettingActivity);

        // The root shows 4 songs under Music, the library as scanned, without Five.
        BrowseTest.waitShown(picker, "4 songs");
        BrowseTest.click(picker.getWindow().getDecorView(), "Music");
        BrowseTest.waitShown(picker, "FirstB");
        // the counts are of whole folders: First holds two tracks, not FirstB's too
        List<String> texts = BrowseTest.texts(picker);
        assertEquals("2 songs", texts.get(texts.indexOf("First") + 1));
        // a folder without subfolders is not entered
        BrowseTest.click(picker.getWindow().getDecorView(), "First");
        assertTrue(BrowseTest.texts(picker).contains("FirstB"));
        assertEquals(picker.getString(R.string.no_subfolders), ShadowToast.getTextOfLatestToast());
        checkBox(picker, "First").performClick();
        // Back goes up a folder; the choice stays
        picker.onBackPressed();
        BrowseTest.waitShown(picker, "Music");
        assertFalse(picker.isFinishing());
        BrowseTest.click(picker.getWindow().getDecorView(), "Music");
        BrowseTest.waitShown(picker, "FirstB");
        assertTrue(checkBox(picker, "First").isSelected());
        assertFalse(checkBox(picker, "FirstB").isSelected());
        // Starting finishes the picker with the chosen folders as its result.
        picker.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result goes back to the scan screen the way the system would deliver it.
        Shadows.shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        waitScanned(scan);
        // Five, outside the chosen folder, is not taken in; the tracks there stay with their lists
        assertEquals(Arrays.asList("Four", "One", "Three", "Two"), titles(MusicSet.ALL));
        List<String> favourites = titles(new MusicSet(MusicSet.FAVORITE));
        favourites.sort(null);
        assertEquals(Arrays.asList("Four", "One"), favourites);
        // Mix still holds both One and Four.
        assertEquals(2, manager.getMusicList(mix).size());
    }

    @Test
    public void aRescanKeepsPlaylistsAndPlaysAndDropsTracksWhoseFilesAreGone() {
        TestTracks.add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        TestTracks.add("Music/First", "two.mp3", "Beta", "Ann", "First", 200_000);
        File gamma = TestTracks.add("Music/Second", "three.mp3", "Gamma", "Bob", "Second", 220_000);
        TestTracks.scan();
        MusicManager manager = MusicManager.getInstance();
        List<Music> all = manager.getMusicList(MusicSet.ALL);
        MusicSet mix = manager.createPlaylist("Mix");
        // ALL is sorted by title, so Mix gets Alpha and Gamma.
        manager.addMusicsToSet(Arrays.asList(all.get(0), all.get(2)), mix);
        manager.addMusicsToSet(Arrays.asList(all.get(0)), new MusicSet(MusicSet.FAVORITE));
        manager.recordPlay(all.get(0).getId());
        manager.recordPlay(all.get(0).getId());
        // Gamma's file is deleted before the rescan.
        assertTrue(gamma.delete());
        // a new track in a hidden folder is hidden with it
        manager.setFolderHidden(manager.getMusicSets(MusicSet.FOLDER).get(0), true);
        TestTracks.add("Music/First", "four.mp3", "Delta", "Ann", "First", 180_000);

        TestTracks.scan();
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(MusicSet.HIDDEN_FOLDERS));
        manager.setFolderHidden(manager.getFolders(MusicSet.HIDDEN_FOLDERS).get(0), false);
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(MusicSet.ALL));
        List<Music> kept = manager.getMusicList(mix);
        // Mix loses Gamma and keeps Alpha, with its two plays and its favourite mark.
        assertEquals(1, kept.size());
        assertEquals("Alpha", kept.get(0).getTitle());
        assertEquals(2, kept.get(0).getCount());
        assertTrue(kept.get(0).isFavorite());
        assertEquals(2, manager.getMusicList(MusicSet.MOST_PLAY).get(0).getCount());
    }

    @Test
    public void setsComeByTypeAndTheirTracksInTheSetsOrder() {
        TestTracks.addThreeAndScan();
        MusicManager manager = MusicManager.getInstance();
        MusicPreferences preferences = MusicPreferences.getInstance();
        List<MusicSet> albums = manager.getMusicSets(MusicSet.ALBUM);
        assertEquals(Arrays.asList("First", "Second"), names(albums));
        assertEquals("Ann", albums.get(0).getArtist());
        assertEquals(2, albums.get(0).getMusicCount());
        // The sort preferences apply on the next call, which returns albums in a new order.
        preferences.setAlbumSortStyle("music_count");
        preferences.setAlbumSortReverse(true);
        assertEquals(Arrays.asList("Second", "First"), names(manager.getMusicSets(MusicSet.ALBUM)));

        List<MusicSet> artists = manager.getMusicSets(MusicSet.ARTIST);
        assertEquals(Arrays.asList("Ann", "Bob"), names(artists));
        assertEquals(1, artists.get(0).getAlbumCount());
        List<MusicSet> folders = manager.getMusicSets(MusicSet.FOLDER);
        assertEquals(2, folders.size());
        assertTrue(folders.get(0).getPath().endsWith("Music/First"));
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(folders.get(0)));
        // The tracks have no genre, so all three fall into one Unknown group.
        assertEquals(Arrays.asList("Unknown"), names(manager.getMusicSets(MusicSet.GENRE)));
        assertEquals(3, manager.getMusicSets(MusicSet.GENRE).get(0).getMusicCount());

        MusicSet first = albums.get(0);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(first));
        // These sort settings apply only to album sets: First's tracks change order while ALL and
        // the artist sets keep theirs.
        preferences.setSortStyleFor(MusicSet.ALBUM, "duration", false);
        preferences.setSortReverse(MusicSet.ALBUM, true, false);
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(first));
        // other sets keep their own order
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(new MusicSet(MusicSet.ALL)));
        assertEquals(Arrays.asList("Gamma"), titles(manager.getMusicSets(MusicSet.ARTIST).get(1)));
        List<MusicSet> annAlbums = manager.getArtistAlbums("Ann");
        assertEquals(Arrays.asList("First"), names(annAlbums));
    }

    private static View checkBox(Activity picker, String folder) {
        // Walks up from the label until it reaches the row that holds the checkbox.
        View row = BrowseTest.find(picker.getWindow().getDecorView(), folder);
        while (row.findViewById(R.id.scan_setting_item_checkbox) == null) row = (View) row.getParent();
        return row.findViewById(R.id.scan_setting_item_checkbox);
    }

    /** The scan screen, opened from the sidebar's row. */
    private static ScanMusicActivity openScanScreen(MainActivity main) {
        main.findViewById(R.id.slidingmenu_scan).performClick();
        ScanMusicActivity scan = (ScanMusicActivity) BrowseTest.next(main);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_music_options).getVisibility());
        return scan;
    }

    private static void waitScanned(Activity scan) {
        // Polls until the path line shows the finished text.
        TestTracks.waitFor(() -> scan.getString(R.string.scan_finished)
                .contentEquals(((TextView) scan.findViewById(R.id.scan_music_path)).getText()));
    }

    /** A track whose file is 10 KB. */
    @SuppressWarnings("unchecked")
    private static void addSmall(String folder, String name, String title) throws Exception {
        // The track is registered as a normal one, then its file is rewritten with 10 KB of zeros.
        File file = TestTracks.add(folder, name, title, "Ann", "First", 180_000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[10 * 1024]);
        }
        // The last row in TestTracks.ROWS is this track's; entry 7 is set to the new length,
        // 10240, so the scan sees the file as small.
        Field field = TestTracks.class.getDeclaredField("ROWS");
        field.setAccessible(true);
        List<Object[]> rows = (List<Object[]>) field.get(null);
        rows.get(rows.size() - 1)[7] = file.length();
    }

    private static List<String> titles(int setId) {
        return titles(new MusicSet(setId));
    }

    private static List<String> titles(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(set)) titles.add(music.getTitle());
        return titles;
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) names.add(set.getName());
        return names;
    }
}
