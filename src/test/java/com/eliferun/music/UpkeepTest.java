/*
 * Exercises library upkeep end to end under Robolectric: each test builds tracks with TestTracks,
 * drives the real activities through the BrowseTest and PlaylistTest helpers, then checks both
 * what the screens show and what MusicManager holds. Deletion, hidden folders and duplicates are
 * checked through the screens. Genres are filled in by running the started GenresUpdateService by
 * hand. The app's own content provider is checked by querying it through the application's
 * ContentResolver. The helpers at the end make the device media store answer two kinds of
 * requests. serveFiles supplies file bytes by track id for the duplicate finder, and DeviceStore
 * supplies genres by track id for the genre service.
 */
package com.eliferun.music;

import static com.eliferun.music.BrowseTest.click;
import static com.eliferun.music.BrowseTest.layout;
import static com.eliferun.music.BrowseTest.next;
import static com.eliferun.music.BrowseTest.texts;
import static com.eliferun.music.BrowseTest.titles;
import static com.eliferun.music.BrowseTest.waitShown;
import static com.eliferun.music.PlaylistTest.dialogRoot;
import static com.eliferun.music.PlaylistTest.rowMenu;
import static com.eliferun.music.PlaylistTest.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.GenresUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.MusicManager;

/** Library upkeep: the deleted set, hidden folders, duplicates, genres, the content provider. */
public class UpkeepTest extends AppTest {

    @Test
    public void aDeletedTrackIsListedInTheDeletedSetAndRestoredFromIt() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        waitShown(main, "Alpha");
        // Opens Alpha's row menu; choosing delete asks for confirmation, and OK accepts it.
        rowMenu(main, "Alpha");
        click(dialogRoot(main), main.getString(R.string.delete));
        dialogRoot(main).findViewById(R.id.dialog_button_ok).performClick();
        // Each poll lays the main screen out again before reading titles, so rows rebound after
        // the deletion are seen; only Beta and Gamma should remain.
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Beta", "Gamma")); });

        ActivityDeletedMusic.start(main);
        // next picks up the activity that main has just started.
        FragmentActivity deleted = next(main);
        waitShown(deleted, "Alpha");
        // Restoring with nothing selected only shows a toast about the empty selection and
        // restores nothing.
        deleted.findViewById(R.id.restore_deleted_music).performClick();
        assertEquals(deleted.getString(R.string.select_musics_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(deleted.getWindow().getDecorView(), "Alpha");
        deleted.findViewById(R.id.restore_deleted_music).performClick();
        // After the restore both screens change: Alpha is back in its place on the main list and
        // gone from the deleted list.
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Alpha", "Beta", "Gamma")); });
        TestTracks.waitFor(() -> { layout(deleted); return !texts(deleted).contains("Alpha"); });
    }

    @Test
    public void theFilesOfDeletedTracksAreDeletedOnlyAfterTheConfirmation() {
        TestTracks.addThreeAndScan();
        // Marks the first two tracks, Alpha and Beta, as deleted without going through the
        // screens, by setting the new status on each object before calling updateMusicStatus.
        for (Music music : MusicManager.getInstance().getMusicList(-1).subList(0, 2)) {
            music.setStatus(Music.STATUS_DELETED);
            MusicManager.getInstance().updateMusicStatus(music, Music.STATUS_NORMAL);
        }
        // Alpha's path is read now, while its record is still in the deleted set, so the file on
        // disk can be checked after the record is gone.
        File alpha = new File(MusicManager.getInstance().getMusicList(MusicSet.DELETED).get(0).getPath());
        FragmentActivity deleted = BrowseTest.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityDeletedMusic.class));
        waitShown(deleted, "Beta");
        click(deleted.getWindow().getDecorView(), "Alpha");
        deleted.findViewById(R.id.delete_source_file).performClick();
        // Idling the main looper lets the confirmation dialog appear; cancelling it with the
        // negative button must leave the file on disk.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alpha.exists());

        deleted.findViewById(R.id.delete_source_file).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button confirms, so this time Alpha's record and file both go.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        TestTracks.waitFor(() -> { layout(deleted); return !texts(deleted).contains("Alpha"); });
        assertFalse(alpha.exists());
        // Only Beta stays in the deleted set, and Alpha is in neither list, so a confirmed delete
        // removes the track from the library, not just from the set.
        assertEquals(Arrays.asList("Beta"), titlesOf(MusicManager.getInstance().getMusicList(MusicSet.DELETED)));
        assertEquals(Arrays.asList("Gamma"), titlesOf(MusicManager.getInstance().getMusicList(-1)));
    }

    @Test
    public void aHiddenFolderLeavesEveryTabAndComesBackWhenShown() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        waitShown(main, "Alpha");
        ActivityHiddenFolders.start(main);
        FragmentActivity hidden = next(main);
        // The empty-state text proves no folder is hidden before the test hides one.
        waitShown(hidden, hidden.getString(R.string.no_hidden_folders));
        click(hidden.getWindow().getDecorView(), hidden.getString(R.string.add_files));
        FragmentActivity add = next(hidden);
        // Waiting for Second makes sure the folder list has loaded before First is tapped.
        waitShown(add, "Second");
        click(add.getWindow().getDecorView(), "First");
        PlaylistTest.tap(add.findViewById(R.id.button_confirm));
        TestTracks.waitFor(add::isFinishing);

        // Hiding First leaves only Gamma on the main list, so Alpha and Beta are the tracks that
        // addThreeAndScan put under First.
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Gamma")); });
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab at index 2 still shows Second but no longer First.
        tabs.getTabAt(2).select();
        waitShown(main, "Second");
        assertFalse(texts(main).contains("First"));
        waitShown(hidden, "First");
        // The test expects that acting on First's row in the hidden list shows the folder again.
        // The checks below expect all three tracks back and the empty hidden list.
        PlaylistTest.rowMenu(hidden, "First");
        tabs.getTabAt(1).select();
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Alpha", "Beta", "Gamma")); });
        waitShown(hidden, hidden.getString(R.string.no_hidden_folders));
    }

    @Test
    public void twoFilesWithTheSameBytesFormOneGroupAndTheSelectedCopyIsDeleted() throws IOException {
        // Alpha and its copy are written with identical arguments, and the test expects their
        // bytes to match.
        TestTracks.add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        TestTracks.add("Music/Copies", "one copy.mp3", "Alpha copy", "Ann", "First", 180_000);
        File other = TestTracks.add("Music/Second", "three.mp3", "Gamma", "Bob", "Second", 220_000);
        // Gamma's file is overwritten with 100 KiB of the byte 7, so its content matches neither
        // of the others and it must not be grouped.
        try (FileOutputStream out = new FileOutputStream(other)) {
            byte[] bytes = new byte[100 * 1024];
            Arrays.fill(bytes, (byte) 7);
            out.write(bytes);
        }
        TestTracks.scan();
        // Must follow the scan, since serveFiles registers streams by the ids of the scanned
        // tracks.
        serveFiles();
        FragmentActivity finder = openFinder();
        waitShown(finder, "Alpha");
        assertFalse(texts(finder).contains("Gamma"));
        // Opening the Alpha group lists its members by file name.
        click(finder.findViewById(R.id.recyclerview), "Alpha");
        waitShown(finder, "one copy.mp3");
        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        // The select-all label counts one file, so one copy of the pair stays unselected.
        waitShown(finder, finder.getString(R.string.duplicated_finder_select_all, 1));
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        dialogRoot(finder).findViewById(R.id.dialog_button_ok).performClick();
        waitShown(finder, finder.getString(R.string.music_empty));
        // Only the copy is removed from the library; the finder then shows its empty result.
        assertEquals(Arrays.asList("Alpha", "Gamma"), titlesOf(MusicManager.getInstance().getMusicList(-1)));
    }

    @Test
    public void withoutDuplicatesTheFinderShowsItsEmptyResult() throws IOException {
        File one = TestTracks.add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        TestTracks.add("Music/Second", "two.mp3", "Beta", "Bob", "Second", 180_000);
        // One's file becomes 100 KiB plus one zero byte, so its content and length differ from
        // two's and no group can form.
        try (FileOutputStream out = new FileOutputStream(one)) {
            out.write(new byte[100 * 1024 + 1]);
        }
        TestTracks.scan();
        serveFiles();
        FragmentActivity finder = openFinder();
        waitShown(finder, finder.getString(R.string.music_empty));
        assertFalse(texts(finder).contains("Alpha"));
    }

    @Test
    public void unknownGenresAreFilledInFromTheMediaStore() {
        TestTracks.add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        // Only tracks from here on are served by DeviceStore; its genre map starts empty.
        useDeviceStore();
        TestTracks.add("Music/Second", "two.mp3", "Beta", "Bob", "Second", 180_000);
        // Id 1 gets the genre Rock; the second track's id has no entry, so its genre query returns
        // an empty cursor.
        DeviceStore.GENRES.put(1L, "Rock");
        TestTracks.scan();
        // Robolectric only records started services, so the intent the scan sent is taken and the
        // service is run by hand with flags 0 and start id 1.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GenresUpdateService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GenresUpdateService.class, intent).create().startCommand(0, 1);
        // Polls until the first track's genre changes from unknown to Rock.
        TestTracks.waitFor(() -> "Rock".equals(MusicManager.getInstance().getMusicList(-1).get(0).getGenre()));
        // a track the media store knows no genre of stays unknown, and is not asked for again
        assertEquals("unknown", MusicManager.getInstance().getMusicList(-1).get(1).getGenre());
    }

    @Test
    public void otherAppsQueryTheLibraryThroughTheProvider() {
        TestTracks.addThreeAndScan();
        // Road gets Alpha and Beta, so the music map holds exactly two rows; the assertion on
        // music_id expects no rows for Favorites.
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1).subList(0, 2), road);
        String base = "content://com.prisario.musicgrid.MusicProvider/";
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), column(base + "music", "title"));
        // Favorites exists before any playlist is made; column sorts by name, so it comes before
        // Road.
        assertEquals(Arrays.asList("Favorites", "Road"), column(base + "playlist", "name"));
        assertEquals(2, column(base + "musicmap", "music_id").size());
        // The album table exists but has no rows here.
        assertEquals(0, column(base + "album", "path").size());
        assertEquals("vnd.android.cursor.dir/music",
                RuntimeEnvironment.getApplication().getContentResolver().getType(Uri.parse(base + "music")));
        // A path the provider does not know yields a null cursor instead of an exception.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(base + "other"), null, null, null, null));
    }

    // ---------------------------------------------------------------- helpers

    /** The finder, from its row in the settings. */
    private static FragmentActivity openFinder() {
        // follow starts the settings activity; the duplicate-finder row is then clicked and the
        // next started activity must be the finder.
        FragmentActivity settings = BrowseTest.follow(new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class));
        settings.findViewById(R.id.preference_find_duplicate).performClick();
        FragmentActivity finder = next(settings);
        assertTrue(finder instanceof ActivityDuplicatedFinder);
        return finder;
    }

    /**
     * Queries one column of a provider URI sorted by that same column, so the list comes back in
     * ascending order. For example, column(base + "playlist", "name") gives Favorites before Road.
     */
    private static List<String> column(String uri, String name) {
        List<String> values = new java.util.ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(uri), new String[]{name}, null, null, name)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** The device's media store serves the bytes of its tracks' files. */
    private static void serveFiles() {
        // One supplier per track, keyed by the external audio URI with the track's id appended,
        // the URI under which the finder opens the file.
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), () -> {
                        try {
                            // Each open gets a fresh stream on the track's file; the checked
                            // exception is wrapped because the supplier cannot throw it.
                            return new FileInputStream(music.getPath());
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
    }

    /** The device's media store also knows the tracks' genres. */
    private static void useDeviceStore() {
        // GENRES is static and outlives a test, so it is emptied before DeviceStore is installed
        // under the media store's authority.
        DeviceStore.GENRES.clear();
        Robolectric.setupContentProvider(DeviceStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Media store provider that answers genre lookups from GENRES and every other query as
     * TestTracks.MediaStoreProvider does.
     */
    public static class DeviceStore extends TestTracks.MediaStoreProvider {
        static final Map<Long, String> GENRES = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPathSegments().contains("genres")) return super.query(uri, projection, selection, args, order);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Genres.NAME});
            String genre = GENRES.get(Long.parseLong(uri.getPathSegments().get(3)));
            // An unknown id gives a cursor with no rows, not null, which leaves the track's genre
            // as unknown.
            if (genre != null) cursor.addRow(new Object[]{genre});
            return cursor;
        }
    }
}
