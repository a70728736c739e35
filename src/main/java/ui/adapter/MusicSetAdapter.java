/*
 * Lists track sets in a filterable list that matches on the set name, reusing the track-select row
 * layout with its menu and size views hidden. Each row shows the set image, the name with the
 * filter highlighted, and a second descriptive line. Rows carry no selection state.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.entity.MusicSet;

import app.audio.IntentUtils;
import app.core.MusicSetHelper;
import app.core.RtlTextHelper;
import image.ImageLoader;
import skin.Theme;
import theme.ThemeManager;
import util.MusicPathUtil;
import config.ItemHeightUtil;

public class MusicSetAdapter extends FilterableListAdapter {
    public MusicSetAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public MusicSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSetHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    protected int getItemHeight(int position) {
        return ItemHeightUtil.getItemHeight(this.inflater.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 2.
        return 2;
    }

    public boolean matchesFilter(MusicSet musicSet, String lowerCaseFilter) {
        // Matches on the name alone. A set with a null name never matches, not even an empty
        // filter.
        return musicSet.getName() != null && musicSet.getName().toLowerCase().contains(lowerCaseFilter);
    }

    @Override
    public boolean matches(Object object, String lowerCase) {
        return matchesFilter((MusicSet) object, lowerCase);
    }

    public static class MusicSetHolder extends BaseItemHolder {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView menuView;

        public MusicSetHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_image);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            menuView.setClickable(false);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            RtlTextHelper.applyRtlAlignment(titleView, artistView);
            // The menu and size views are hidden because set rows have no selection marker or
            // extra detail.
            menuView.setVisibility(View.GONE);
            View sizeView = itemView.findViewById(R.id.music_item_size);
            if (sizeView != null) {
                sizeView.setVisibility(View.GONE);
            }
            // The theme is applied once when the holder is created, not on each bind.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void updateSelectionState() {
        }

        @Override
        public void bind(Object object) {
            bindMusicSet((MusicSet) object);
        }

        public void bindMusicSet(MusicSet musicSet) {
            Theme currentTheme = ThemeManager.getInstance().getTheme();
            ImageLoader.loadMusicSet(albumView, musicSet, 1);
            MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
            // For a set whose id is -6, the name is passed to MusicPathUtil.getParentPath for the
            // title and shown in full on the second line, both highlighted. Other sets show the
            // highlighted name with an unhighlighted line from MusicSetHelper.formatMusicSetTitle.
            if (musicSet.getId() == -6) {
                titleView.setText(IntentUtils.highlightText(MusicPathUtil.getParentPath(musicSet.getName()),
                        adapter.getFilterText(), currentTheme.getTextColor()));
                artistView.setText(IntentUtils.highlightText(musicSet.getName(),
                        adapter.getFilterText(), currentTheme.getTextColor()));
                return;
            }
            titleView.setText(
                    IntentUtils.highlightText(musicSet.getName(), adapter.getFilterText(), currentTheme.getTextColor()));
            artistView.setText(MusicSetHelper.formatMusicSetTitle(musicSet));
        }
    }
}
