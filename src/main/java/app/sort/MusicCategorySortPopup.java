/*
 * Builds a sort-choice popup for one category list (album, artist, folder, genre or playlist,
 * chosen by sortType) and saves the user's pick. createItems reads that category's current style
 * string and reverse flag from MusicPreferences and marks the matching option as checked.
 * handleItemClick dispatches on the same sortType to an apply method, which maps the clicked
 * item's string-resource id to a style string and hands it to a save method. Each save method
 * writes the style (skipped when null), always writes the reverse flag, then calls
 * AudioController.notifyPlayListChanged. The style strings written by the apply methods must equal
 * those compared in the add methods, or no option will show as checked.
 */
package app.sort;

import android.content.Context;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicPreferences;
import popup.ListPopup;
import app.popup.PopupItem;
import skin.Theme;
import util.DensityUtils;

public class MusicCategorySortPopup extends ListPopup implements AdapterView.OnItemClickListener {

    /**
     * Read by both createItems and handleItemClick, so the options shown and the apply method used
     * always belong to the same category.
     */
    private final int sortType;
    /**
     * When true, createItems adds a sort_by header before the options.
     */
    private final boolean showHeader;

    public MusicCategorySortPopup(BaseActivity activity, int sortType, boolean showHeader) {
        super(activity, false);
        this.sortType = sortType;
        this.showHeader = showHeader;
        // Items are built only after both fields are assigned, because createItems reads them;
        // called any earlier, sortType would still be 0 and the playlist branch would be taken.
        reloadItems();
    }

    /**
     * Reads the album preferences. The two title options split on the reverse flag, while the
     * other options are checked by style alone, so with style "year" and reverse true only the
     * year option is checked. The last entry is a plain action that flips the reverse flag rather
     * than a selectable option.
     */
    private void addTrackSortItems(List items) {
        String sortStyle = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        items.add(PopupItem.option(R.string.sort_title, "album".equals(sortStyle) && !reverse));
        items.add(PopupItem.option(R.string.sort_title_reverse, "album".equals(sortStyle) && reverse));
        items.add(PopupItem.option(R.string.sort_year, "year".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_artist, "artist".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_track_number, "music_count".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_add_time, "max(date)".equals(sortStyle)));
        items.add(PopupItem.item(R.string.sort_reverse_all));
    }

    /**
     * Same pattern for the artist list: "artist" is the title style, and counts by tracks or by
     * albums are the other choices.
     */
    private void addArtistSortItems(List items) {
        String sortStyle = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        items.add(PopupItem.option(R.string.sort_title, "artist".equals(sortStyle) && !reverse));
        items.add(PopupItem.option(R.string.sort_title_reverse, "artist".equals(sortStyle) && reverse));
        items.add(PopupItem.option(R.string.sort_track_number, "music_count".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_album_number, "album_count".equals(sortStyle)));
        items.add(PopupItem.item(R.string.sort_reverse_all));
    }

    /**
     * Folder settings are stored separately for ActivityMusicSelect and for other screens, so the
     * same flag goes to both the style getter and the reverse getter.
     */
    private void addFolderSortItems(List items) {
        boolean fromMusicSelect = activity instanceof ActivityMusicSelect;
        String sortStyle = MusicPreferences.getInstance().getFolderSortStyle(fromMusicSelect);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverseFor(fromMusicSelect);
        items.add(PopupItem.option(R.string.sort_title, "name".equals(sortStyle) && !reverse));
        items.add(PopupItem.option(R.string.sort_title_reverse, "name".equals(sortStyle) && reverse));
        items.add(PopupItem.option(R.string.sort_track_number, "amount".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_add_time, "date".equals(sortStyle)));
        items.add(PopupItem.item(R.string.sort_reverse_all));
    }

    /**
     * Genre settings live under raw keys with defaults "genres" and false, so when nothing has
     * been saved yet the ascending title option is the one checked.
     */
    private void addGenreSortItems(List items) {
        String sortStyle = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        items.add(PopupItem.option(R.string.sort_title, "genres".equals(sortStyle) && !reverse));
        items.add(PopupItem.option(R.string.sort_title_reverse, "genres".equals(sortStyle) && reverse));
        items.add(PopupItem.option(R.string.sort_track_number, "music_count".equals(sortStyle)));
        items.add(PopupItem.item(R.string.sort_reverse_all));
    }

    /**
     * Playlists add a default option checked by style alone; with the stored default "default",
     * that option is checked whatever the reverse flag holds.
     */
    private void addPlaylistSortItems(List items) {
        String sortStyle = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        items.add(PopupItem.option(R.string.sort_default, "default".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_title, "name".equals(sortStyle) && !reverse));
        items.add(PopupItem.option(R.string.sort_title_reverse, "name".equals(sortStyle) && reverse));
        items.add(PopupItem.option(R.string.sort_add_time, "date".equals(sortStyle)));
        items.add(PopupItem.option(R.string.sort_track_number, "amount".equals(sortStyle)));
        items.add(PopupItem.item(R.string.sort_reverse_all));
    }

    /**
     * Maps the clicked item's id to an album style. Every explicit choice except the reversed
     * title writes reverse false, so picking year after a reversed title clears the flag. Ids not
     * listed, such as the header's, match no branch and change nothing.
     */
    private void applyAlbumSort(PopupItem item) {
        int id = item.getId();
        if (id == R.string.sort_title) {
            saveAlbumSort("album", false);
        } else if (id == R.string.sort_title_reverse) {
            saveAlbumSort("album", true);
        } else if (id == R.string.sort_year) {
            saveAlbumSort("year", false);
        } else if (id == R.string.sort_artist) {
            saveAlbumSort("artist", false);
        } else if (id == R.string.sort_track_number) {
            saveAlbumSort("music_count", false);
        } else if (id == R.string.sort_add_time) {
            saveAlbumSort("max(date)", false);
        } else if (id == R.string.sort_reverse_all) {
            // Passing null keeps the stored style and only inverts the flag: style "year" with
            // reverse false becomes style "year" with reverse true.
            boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
            saveAlbumSort(null, !reverse);
        }
    }

    /**
     * Artist counterpart of applyAlbumSort; the style strings here must stay equal to those
     * compared in addArtistSortItems.
     */
    private void applyArtistSort(PopupItem item) {
        int id = item.getId();
        if (id == R.string.sort_title) {
            saveArtistSort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            saveArtistSort("artist", true);
        } else if (id == R.string.sort_track_number) {
            saveArtistSort("music_count", false);
        } else if (id == R.string.sort_album_number) {
            saveArtistSort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
            saveArtistSort(null, !reverse);
        }
    }

    /**
     * Folder counterpart; the per-screen distinction is applied inside saveFolderSort.
     */
    private void applyFolderSort(PopupItem item) {
        int id = item.getId();
        if (id == R.string.sort_title) {
            saveFolderSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveFolderSort("name", true);
        } else if (id == R.string.sort_track_number) {
            saveFolderSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveFolderSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // This reads the folder reverse flag per screen, as it is written in saveFolderSort.
            boolean reverse = MusicPreferences.getInstance().isFolderSortReverseFor(activity instanceof ActivityMusicSelect);
            saveFolderSort(null, !reverse);
        }
    }

    /**
     * Genre counterpart, writing through saveGenreSort to the same raw keys that addGenreSortItems
     * reads.
     */
    private void applyGenreSort(PopupItem item) {
        int id = item.getId();
        if (id == R.string.sort_title) {
            saveGenreSort("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            saveGenreSort("genres", true);
        } else if (id == R.string.sort_track_number) {
            saveGenreSort("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // The default false matches the one used when building the items, so a never-saved
            // flag flips to true.
            boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
            saveGenreSort(null, !reverse);
        }
    }

    /**
     * Playlist counterpart; choosing the default also resets reverse to false.
     */
    private void applyPlaylistSort(PopupItem item) {
        int id = item.getId();
        if (id == R.string.sort_default) {
            savePlaylistSort("default", false);
        } else if (id == R.string.sort_title) {
            savePlaylistSort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            savePlaylistSort("name", true);
        } else if (id == R.string.sort_track_number) {
            savePlaylistSort("amount", false);
        } else if (id == R.string.sort_add_time) {
            savePlaylistSort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
            savePlaylistSort(null, !reverse);
        }
    }

    /**
     * Shared tail for album choices, where a null style means a reverse toggle. The notify call
     * comes after both writes, so anything that re-reads the preferences on notification sees the
     * new pair.
     */
    private void saveAlbumSort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(sortStyle);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    private void saveArtistSort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sortStyle);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    /**
     * Derives the screen flag again at save time, so the write lands in the same per-screen slot
     * that addFolderSortItems read from.
     */
    private void saveFolderSort(String sortStyle, boolean reverse) {
        boolean fromMusicSelect = activity instanceof ActivityMusicSelect;
        if (sortStyle != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sortStyle, fromMusicSelect);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, fromMusicSelect);
        AudioController.getInstance().notifyPlayListChanged();
    }

    /**
     * Writes the same two raw keys that addGenreSortItems reads, then notifies.
     */
    private void saveGenreSort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("genre_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    private void savePlaylistSort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyPlayListChanged();
    }

    /**
     * A checked option is drawn with the theme text colour at alpha (int)(0.6f * 255) = 153 and at
     * 14 sp instead of 15 sp, which sets the current choice apart.
     */
    @Override
    protected void updateItemView(TextView textView, PopupItem item, Theme theme) {
        textView.setText(item.getTitle(activity));
        if (item.isChecked()) {
            textView.setTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), (int) (0.6f * 255)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            textView.setTextColor(theme.getTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    @Override
    protected List createItems() {
        // A fresh list is built on each call from the preferences as they stand, with the header
        // first when requested.
        List items = new ArrayList();
        if (showHeader) {
            items.add(PopupItem.header(R.string.sort_by));
        }
        // -5：专辑，-4：歌手，-6：文件夹，-8：流派，其余为播放列表
        if (sortType == -5) {
            addTrackSortItems(items);
        } else if (sortType == -4) {
            addArtistSortItems(items);
        } else if (sortType == -6) {
            addFolderSortItems(items);
        } else if (sortType == -8) {
            addGenreSortItems(items);
        } else {
            addPlaylistSortItems(items);
        }
        return items;
    }

    @Override
    protected int getPopupWidth(Context context) {
        return DensityUtils.dp2px(context, 40);
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        // The popup is dismissed before the choice is applied, so it closes even when the clicked
        // id matches no branch.
        dismiss();
        // This dispatch mirrors the one in createItems, so the clicked id is interpreted for the
        // same category whose items were shown.
        if (sortType == -5) {
            applyAlbumSort(item);
        } else if (sortType == -4) {
            applyArtistSort(item);
        } else if (sortType == -6) {
            applyFolderSort(item);
        } else if (sortType == -8) {
            applyGenreSort(item);
        } else {
            applyPlaylistSort(item);
        }
    }
}
