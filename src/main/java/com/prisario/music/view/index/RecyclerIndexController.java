package com.prisario.music.view.index;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ListPositionHelper;
import app.core.MusicPreferences;
import theme.ThemeManager;

/**
 * Connects a {@link RecyclerIndexBar} to a list sorted by name: works out the first row of each
 * initial letter, and scrolls the list to that row when the letter is touched (a letter the list
 * lacks goes to the next letter it has). The bar shows only while the list is sorted by a name
 * and is long enough to scroll.
 */
public class RecyclerIndexController implements RecyclerIndexBar.OnIndexTouchListener {
    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private ListPositionHelper positionHelper;
    /**
     * First data index of each letter of RecyclerIndexBar.LETTERS, or -1.
     */
    private final int[] firstIndex = new int[RecyclerIndexBar.LETTERS.length()];
    private boolean hasIndex;
    /**
     * Kept in a field so that release removes the same listener instance that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateVisibility;

    public RecyclerIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setOnIndexTouchListener(this);
        // Hidden until there is both an index and a list that scrolls.
        indexBar.setVisibility(View.GONE);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Maps data indices to adapter positions when the list has header or banner rows.
     */
    public void setPositionHelper(ListPositionHelper positionHelper) {
        this.positionHelper = positionHelper;
    }

    public void setData(MusicSet musicSet, List musics) {
        updateMusicIndex(musicSet, musics, false);
    }

    public void updateIndex(MusicSet musicSet, List musics) {
        updateMusicIndex(musicSet, musics, false);
    }

    /**
     * Indexes songs by title, artist or album, whichever the set is sorted by.
     *
     * @param select whether the list is the song picker, which has its own sort setting
     */
    public void updateMusicIndex(MusicSet musicSet, List musics, boolean select) {
        String sort = MusicPreferences.getInstance().getSortStyleOrDefault(musicSet.getId(), select);
        List<String> names = null;
        // Any other sort style leaves names null, which hides the bar.
        if ("title".equals(sort) || "artist".equals(sort) || "album".equals(sort)) {
            names = new ArrayList<>();
            // A null list indexes as empty, which also hides the bar.
            for (Object item : musics == null ? new ArrayList<>() : musics) {
                // Every item must be a Music, or the cast throws.
                Music music = (Music) item;
                names.add("title".equals(sort) ? music.getTitle() : "artist".equals(sort) ? music.getArtist() : music.getAlbum());
            }
        }
        setNames(names);
    }

    public void updateIndex(int setId, List<MusicSet> sets) {
        updateSetIndex(setId, sets, false);
    }

    public void update(int setId, List sets) {
        updateSetIndex(setId, sets, false);
    }

    /**
     * Indexes sets (artists, albums, folders, ...) by name while they are sorted by name.
     */
    public void updateSetIndex(int setId, List sets, boolean select) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        boolean byName;
        // For -4, -5 and -6, the bar needs the matching sort preference set to its name order.
        // Every other set id counts as sorted by name.
        if (setId == -4) {
            byName = "artist".equals(preferences.getArtistSortStyle());
        } else if (setId == -5) {
            byName = "album".equals(preferences.getAlbumSortStyle());
        } else if (setId == -6) {
            byName = "name".equals(preferences.getFolderSortStyle(select));
        } else {
            byName = true;
        }
        List<String> names = null;
        if (byName) {
            names = new ArrayList<>();
            for (Object item : sets == null ? new ArrayList<>() : sets) {
                String name = ((MusicSet) item).getName();
                // Folders are named by their path; the folder's own name is what is shown.
                names.add(setId == -6 && name != null ? new File(name).getName() : name);
            }
        }
        setNames(names);
    }

    /**
     * @param names row names in data order, or null when the list is not sorted by name
     */
    private void setNames(List<String> names) {
        // Recomputed from scratch on every update, so letters from an earlier list don't linger.
        Arrays.fill(firstIndex, -1);
        boolean[] available = new boolean[firstIndex.length];
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                int letter = letterOf(names.get(i));
                // Only the first row of each letter counts. With the names sorted, that row is
                // where the letter begins.
                if (firstIndex[letter] < 0) {
                    firstIndex[letter] = i;
                    available[letter] = true;
                }
            }
        }
        // A null or empty list of names keeps the bar hidden, however the list scrolls.
        hasIndex = names != null && !names.isEmpty();
        indexBar.setAvailable(available);
        refresh();
    }

    private static int letterOf(String name) {
        if (name != null && !name.trim().isEmpty()) {
            char c = Character.toUpperCase(name.trim().charAt(0));
            if (c >= 'A' && c <= 'Z') {
                // A to Z map to 1 to 26. Null or blank names, digits and letters outside A to Z
                // map to 0, the # slot.
                return c - 'A' + 1;
            }
        }
        return 0;
    }

    /**
     * Shows or hides the bar for the list as it is now; every layout of the list does it again.
     */
    public void refresh() {
        updateVisibility();
    }

    public void onLayoutManagerChanged() {
        refresh();
    }

    public void refreshTheme() {
        ThemeManager.getInstance().applyTheme(indexBar);
    }

    public void release() {
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        indexBar.setOnIndexTouchListener(null);
    }

    private void updateVisibility() {
        // The bar shows only when the list can scroll in either direction.
        boolean scrolls = recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
        indexBar.setVisibility(hasIndex && scrolls ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexTouched(int index) {
        int dataIndex = -1;
        // A letter the list lacks goes to the next letter it has, or failing that to the nearest
        // earlier one. For example, with no C, touching C goes to D's first row.
        for (int i = index; i < firstIndex.length && dataIndex < 0; i++) {
            dataIndex = firstIndex[i];
        }
        for (int i = index - 1; i >= 0 && dataIndex < 0; i--) {
            dataIndex = firstIndex[i];
        }
        // No letter has any rows, so there is nowhere to scroll.
        if (dataIndex < 0) {
            return;
        }
        int position = positionHelper != null ? positionHelper.toAdapterPosition(dataIndex) : dataIndex;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An offset of 0 puts the row at the top. Other layout managers only bring the row into
        // view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
