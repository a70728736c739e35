/*
 * Robolectric tests of the search screen: text is typed into its first EditText and the results
 * are read as the visible texts through BrowseTest's helpers. type() lays the screen out after
 * each change so the rows are bound before waitShown checks them. Results come in groups whose
 * headers read as a kind and a count, such as Songs (2). One test also plays a found song and
 * checks the queue built from the results.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicPreferences;
import data.MusicManager;

/** The search screen finds songs, albums, artists, folders and playlists by the typed text. */
public class SearchTest extends AppTest {

    @Test
    public void aTitleWordFindsItsSongAndAWordNoTrackHasShowsTheEmptyState() {
        TestTracks.addThreeAndScan();
        Activity search = openSearch();
        // Before anything is typed the screen shows the empty-list text.
        String empty = search.getString(R.string.list_is_empty);
        BrowseTest.waitShown(search, empty);

        type(search, "alp");
        BrowseTest.waitShown(search, "Alpha");
        List<String> texts = BrowseTest.texts(search);
        assertTrue(texts.contains("Songs (1)"));
        assertFalse(texts.contains("Beta"));
        assertFalse(texts.contains(empty));

        type(search, "zzz");
        BrowseTest.waitShown(search, empty);
        assertFalse(BrowseTest.texts(search).contains("Alpha"));

        // a found song plays, with the songs found as the queue
        MusicPreferences.getInstance().setInt("queue_for_searching", 1);
        type(search, "ann");
        BrowseTest.waitShown(search, "Beta");
        BrowseTest.click(search.findViewById(R.id.recyclerview), "Beta");
        TestTracks.waitFor(() -> AudioController.getInstance().getCurrentMusic() != null
                && "Beta".equals(AudioController.getInstance().getCurrentMusic().getTitle()));
        assertEquals(2, AudioController.getInstance().getQueueSize());
    }

    @Test
    public void itFindsAlbumsArtistsFoldersAndPlaylistsAndOpensThem() {
        TestTracks.addThreeAndScan();
        MusicManager.getInstance().createPlaylist("Road trip");
        Activity search = openSearch();

        type(search, "ann");
        BrowseTest.waitShown(search, "Artists (1)");
        List<String> texts = BrowseTest.texts(search);
        // "ann" matches the artist, so her two songs, her album First and the artist all show, but
        // not Bob's Gamma.
        assertTrue(texts.containsAll(Arrays.asList("Songs (2)", "Alpha", "Beta", "Albums (1)", "First", "Ann")));
        assertFalse(texts.contains("Gamma"));
        // a group's header folds it
        BrowseTest.click(search.getWindow().getDecorView(), "Songs (2)");
        BrowseTest.waitShown(search, "Songs (2)");
        assertFalse(BrowseTest.texts(search).contains("Alpha"));

        // Surrounding spaces and upper case still match, finding the album and the folder both
        // named Second.
        type(search, " SECOND ");
        BrowseTest.waitShown(search, "Folders (1)");
        texts = BrowseTest.texts(search);
        assertTrue(texts.contains("Albums (1)"));
        assertEquals(2, texts.stream().filter("Second"::equals).count());

        type(search, "road");
        BrowseTest.waitShown(search, "Playlists (1)");
        assertTrue(BrowseTest.texts(search).contains("Road trip"));

        type(search, "first");
        BrowseTest.waitShown(search, "Albums (1)");
        // Opening the found album lists only its own tracks.
        BrowseTest.click(((ActivitySearch) search).findViewById(R.id.recyclerview), "First");
        Activity album = BrowseTest.next(search);
        assertTrue(album instanceof ActivityAlbumMusic);
        BrowseTest.waitShown(album, "Beta");
        assertFalse(BrowseTest.texts(album).contains("Gamma"));
    }

    /** The search screen, opened from the main screen's toolbar. */
    private static Activity openSearch() {
        MainActivity main = BrowseTest.launchMain();
        main.findViewById(R.id.menu_search).performClick();
        Activity search = BrowseTest.next(main);
        assertTrue(search instanceof ActivitySearch);
        return search;
    }

    private static void type(Activity search, String text) {
        editText(search.getWindow().getDecorView()).setText(text);
        BrowseTest.layout(search);
    }

    /**
     * Searches depth-first and returns the first EditText found, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
