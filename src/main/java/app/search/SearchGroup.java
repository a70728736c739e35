package app.search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.entry.MusicEntry;
import app.entry.MusicItem;
import app.entry.MusicSetEntry;

/**
 * One kind of search result (songs, albums, ...): all its rows, the rows matching the current
 * query, and whether the group is expanded.
 */
public class SearchGroup {
    private final int titleRes;
    /**
     * Source rows; items holds the subset that matched the last query.
     */
    private final List<MusicItem> allItems = new ArrayList<>();
    private final List<MusicItem> items = new ArrayList<>();
    /**
     * New groups start expanded.
     */
    private boolean expanded = true;

    public SearchGroup(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusics(List<Music> musics) {
        // Replaces the rows but leaves the matches of the old rows in items until filter() runs
        // again. SearchAdapter.setData does that.
        allItems.clear();
        for (Music music : musics) {
            allItems.add(new MusicEntry(music));
        }
    }

    public void setMusicSets(List<MusicSet> sets) {
        allItems.clear();
        for (MusicSet set : sets) {
            allItems.add(new MusicSetEntry(set));
        }
    }

    /**
     * Keeps the rows whose title or description holds the query; an empty query keeps none.
     */
    public void filter(String query) {
        items.clear();
        // An empty query yields no rows, so the search shows nothing until something is typed.
        if (query == null || query.isEmpty()) {
            return;
        }
        for (MusicItem item : allItems) {
            // The query is passed as is; SearchAdapter hands it over already lower-cased.
            if (item.matches(query)) {
                items.add(item);
            }
        }
    }

    /**
     * The rows matching the current query.
     */
    public List<MusicItem> getItems() {
        // The live list, cleared and refilled by filter(); callers must not keep it across
        // filters.
        return items;
    }

    public List<MusicItem> getAllItems() {
        return allItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
