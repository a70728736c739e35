/*
 * Lets the user pick tracks from a filterable list, matching the filter against title and artist.
 * Two sets are kept: the inherited selectedItems, toggled by clicks and counted for the listener,
 * and a preset set whose rows stay checked but disabled. Select-all and the all-selected test
 * combine both sets. Each row also shows an optional detail chosen by the sort field, with the
 * filter highlighted in the title and artist.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.audio.IntentUtils;
import app.core.RtlTextHelper;
import image.ImageLoader;
import skin.Theme;
import theme.ThemeManager;
import util.ColorUtil;
import config.ItemHeightUtil;

public class MusicSelectAdapter extends SelectableListAdapter {
    /**
     * Items given through setSelectedItems. Their rows are shown checked but disabled, and
     * selectAll keeps them out of selectedItems, so they do not add to the reported count.
     */
    private final Set selectedItems2 = new HashSet();
    /**
     * Chooses the extra detail the size view shows: "size", "date" or "duration". Any other value,
     * null included, hides that view.
     */
    private String sortField;

    public MusicSelectAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public MusicSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    /**
     * Only replaces the set; rows already on screen keep their look until they are rebound.
     */
    public void setSelectedItems(List list) {
        selectedItems2.clear();
        selectedItems2.addAll(list);
    }

    public void selectAll(boolean select) {
        if (displayList != null) {
            if (select) {
                // With A, B and C displayed and B preset, selectAll(true) adds all three and then
                // strips B. selectedItems gains A and C, and the count becomes 2.
                selectedItems.addAll(displayList);
                selectedItems.removeAll(selectedItems2);
            } else {
                // Clearing removes only the displayed items, so selections hidden by the current
                // filter survive.
                selectedItems.removeAll(new HashSet(displayList));
            }
        }
        refreshSelectionCount();
    }

    public void setItemsWithSortField(List list, String sortField) {
        // Stored before setItems because setItems triggers the rebind that reads sortField.
        this.sortField = sortField;
        super.setItems(list);
    }

    @Override
    protected int getItemHeight(int position) {
        return ItemHeightUtil.getItemHeight(this.inflater.getContext());
    }

    public boolean matchesFilter(Music music, String lowerCaseFilter) {
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(lowerCaseFilter))
                || (music.getArtist() != null && music.getArtist().toLowerCase().contains(lowerCaseFilter));
    }

    public boolean isMusicSelected(Music music) {
        return selectedItems2.contains(music);
    }

    public boolean isAllSelected() {
        // Returns false while selectedItems is empty, even when every displayed item is preset.
        // Otherwise each displayed item must be in one of the two sets.
        if (selectedItems.isEmpty() || displayList == null || displayList.isEmpty()) {
            return false;
        }
        for (Music item : (List<Music>) displayList) {
            if (!isMusicSelected(item) && !isItemSelected(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Reports the selection count to the listener after every list rebuild.
        refreshSelectionCount();
    }

    @Override
    public boolean matches(Object object, String lowerCase) {
        return matchesFilter((Music) object, lowerCase);
    }

    public static class MusicSelectHolder extends BaseItemHolder {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final TextView sizeView;
        private final ImageView menuView;

        public MusicSelectHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_image);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            menuView.setClickable(false);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            durationView = (TextView) itemView.findViewById(R.id.music_item_duration);
            sizeView = (TextView) itemView.findViewById(R.id.music_item_size);
            RtlTextHelper.applyRtlAlignment(titleView, artistView);
            // For the "selectBox" key, the callback tints the image with ColorUtil.blendColor,
            // built from a value ItemHeightUtil derives from the theme color and from the text
            // color, then returns true. Any other key returns false.
            ThemeManager.getInstance().addSkinCallback(itemView, (theme, key, viewRef) -> {
                if ("selectBox".equals(key)) {
                    if (viewRef instanceof ImageView) {
                        int size = ItemHeightUtil.getCheckSize(theme.getThemeColor());
                        ImageViewCompat.setImageTintList((ImageView) viewRef, ColorUtil.blendColor(size, theme.getTextColor(), size));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void updateSelectionState() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            Music music = (Music) this.item;
            // Holders are reused, so both branches set every property. Preset items render
            // disabled, checked and at 0.2 alpha, and return before the user selection is
            // consulted. Other rows are re-enabled at full alpha and checked only when they are in
            // selectedItems.
            if (adapter.isMusicSelected(music)) {
                itemView.setEnabled(false);
                menuView.setSelected(true);
                menuView.setAlpha(0.2f);
                return;
            }
            itemView.setEnabled(true);
            menuView.setAlpha(1.0f);
            menuView.setSelected(adapter.isItemSelected(music));
        }

        @Override
        public void bind(Object object) {
            bindMusic((Music) object);
        }

        public void bindMusic(Music music) {
            Theme currentTheme = ThemeManager.getInstance().getTheme();
            ImageLoader.loadMusic(albumView, music, 1);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            titleView.setText(
                    IntentUtils.highlightText(music.getTitle(), adapter.getFilterText(), currentTheme.getTextColor()));
            artistView.setText(
                    IntentUtils.highlightText(music.getArtist(), adapter.getFilterText(), currentTheme.getTextColor()));
            // The layout may lack the size view, hence the null check.
            if (sizeView != null) {
                if ("size".equals(adapter.sortField)) {
                    sizeView.setText(IntentUtils.formatSize(sizeView.getContext(), music.getSize()));
                    sizeView.setVisibility(View.VISIBLE);
                } else if ("date".equals(adapter.sortField)) {
                    sizeView.setText(IntentUtils.formatDate(music.getDate()));
                    sizeView.setVisibility(View.VISIBLE);
                } else if ("duration".equals(adapter.sortField)) {
                    sizeView.setText(IntentUtils.formatDuration(music.getDuration()));
                    sizeView.setVisibility(View.VISIBLE);
                } else {
                    sizeView.setVisibility(View.GONE);
                }
            }
        }
    }
}
