/*
 * Pages through theme groups, one page per ThemeGroup in the themes list, each holding a grid
 * driven by its own ThemeAdapter2. setCurrentTheme, setGridMode, addTheme and removeTheme push
 * their changes into every live page holder returned by getHolders, so open pages update without a
 * full rebind. Only pages showing a custom group take part in adding and removing themes. Those
 * methods change the group's own list, which that page's ThemeAdapter2 displays directly, and then
 * send matching item notifications.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import com.prisario.music.view.GridSpacingDecoration;
import group.ThemeGroup;
import listener.ListItemClickListener;
import pager.RecyclePagerAdapter;
import app.theme3.PictureColorTheme;
import util.ListUtils;
import util.MusicUtil;
import util.ScreenUtil;

public class ThemePagerAdapter extends RecyclePagerAdapter {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private List themes;
    /**
     * Cleared after the first successful scroll to the current theme. It is shared by all pages,
     * so that scroll happens at most once per adapter.
     */
    private boolean firstScroll = true;
    private PictureColorTheme currentTheme;
    private ListItemClickListener listener;
    private boolean gridMode;

    public ThemePagerAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public boolean isHolderValid(RecyclePagerAdapter.PageHolder holder) {
        // A holder stays valid only while its position is inside the list and the group at that
        // position is the very object it bound. A replaced or shifted group forces a rebind.
        return !ListUtils.isInvalidIndex(themes, holder.getPosition())
                && themes.get(holder.getPosition()) == ((ThemePagerHolder) holder).theme;
    }

    @Override
    public void onBindHolder(RecyclePagerAdapter.PageHolder holder) {
        ((ThemePagerHolder) holder).bind((ThemeGroup) themes.get(holder.getPosition()));
    }

    @Override
    public RecyclePagerAdapter.PageHolder onCreateHolder(ViewGroup parent, int position) {
        return new ThemePagerHolder(inflater.inflate(R.layout.activity_theme_pager_item, parent, false));
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(themes);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get the title "Unknown".
        return ListUtils.isInvalidIndex(themes, position) ? "Unknown" : ((ThemeGroup) themes.get(position)).getTitle(activity);
    }

    public void addTheme(PictureColorTheme theme) {
        // New themes go to the first group reporting isCustom; without such a group the call does
        // nothing.
        ThemeGroup allInfo = (ThemeGroup) ListUtils.find(themes, themes -> ((ThemeGroup) themes).isCustom());
        if (null == allInfo) {
            return;
        }
        // A theme already in the group is ignored, and nothing is notified.
        if (!allInfo.getThemes().contains(theme)) {
            allInfo.addTheme(theme);
        } else {
            return;
        }
        for (RecyclePagerAdapter.PageHolder holder : (List<RecyclePagerAdapter.PageHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            if (null != themeHolder.theme && themeHolder.theme.isCustom()) {
                // The new theme sits in the last slot of the group's list. Because the page
                // adapter shows that same list, including any leading null add entry, this index
                // is also its adapter position. Example: null, A, B plus C gives index 3.
                themeHolder.notifyThemeInserted(allInfo.getThemes().size() - 1);
            }
        }
    }

    public PictureColorTheme getCurrentTheme() {
        return currentTheme;
    }

    public List getThemes() {
        return themes;
    }

    public void removeTheme(PictureColorTheme theme) {
        for (RecyclePagerAdapter.PageHolder holder : (List<RecyclePagerAdapter.PageHolder>) getHolders()) {
            ThemePagerHolder themeHolder = (ThemePagerHolder) holder;
            if (null != themeHolder.theme && themeHolder.theme.isCustom()) {
                List list = themeHolder.theme.getThemes();
                // The index is taken from the same list the page adapter displays, so it is also
                // the adapter position to notify as removed.
                int index = list.indexOf(theme);
                // A theme not in this list gives -1, and the holder is left untouched.
                if (index >= 0) {
                    list.remove(index);
                    themeHolder.notifyThemeRemoved(index);
                }
            }
        }
    }

    public void setCurrentTheme(PictureColorTheme currentTheme) {
        this.currentTheme = currentTheme;
        for (RecyclePagerAdapter.PageHolder holder : (List<RecyclePagerAdapter.PageHolder>) getHolders()) {
            ((ThemePagerHolder) holder).updateCurrentTheme();
        }
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        for (RecyclePagerAdapter.PageHolder holder : (List<RecyclePagerAdapter.PageHolder>) getHolders()) {
            ((ThemePagerHolder) holder).updateLayout();
        }
    }

    public void setOnThemeClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    public void setThemes(List themes) {
        this.themes = themes;
        // Live holders whose position is still in range are also rebound directly with the group
        // now at that position.
        notifyDataSetChanged();

        for (RecyclePagerAdapter.PageHolder holder : (List<RecyclePagerAdapter.PageHolder>) getHolders()) {
            int position = holder.getPosition();
            if (!ListUtils.isInvalidIndex(this.themes, position)) {
                ThemePagerHolder pagerHolder = (ThemePagerHolder) holder;
                pagerHolder.bind((ThemeGroup) this.themes.get(position));
            }
        }
    }

    private class ThemePagerHolder extends RecyclePagerAdapter.PageHolder {

        private final ThemeAdapter2 adapter;
        private final RecyclerView recycler;
        private ThemeGroup theme;

        public ThemePagerHolder(View itemView) {
            super(itemView);
            // The page itself takes no clicks; taps are handled by the grid items.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
            recycler = itemView.findViewById(R.id.theme_recycler_view);
            // The span count is three in portrait and four in landscape, plus one in grid mode;
            // landscape grid mode gives five.
            recycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount(itemView.getContext(),gridMode)));
            recycler.addItemDecoration(new GridSpacingDecoration(recycler.getPaddingLeft()));
            adapter = new ThemeAdapter2(inflater);
            // The selection and the click listener are copied from the pager when the page is
            // built, so a listener set later does not reach existing pages.
            adapter.setTheme(currentTheme);
            adapter.setOnItemClickListener(listener);
            recycler.setAdapter(adapter);
        }

        private int spanCount(Context context, boolean gridMode) {
            int size = ScreenUtil.isLandscape(context) ? 4 : 3;
            return gridMode ? size + 1 : size;
        }

        public void bind(ThemeGroup theme) {
            this.theme = theme;
            adapter.bindThemes(theme);
            // scroll to the current theme only the first time the custom group is shown
            if (theme.isCustom() && firstScroll) {
                // The index counts from the start of the group's list, which for a custom group
                // includes the leading null entry from bindThemes, so it matches the adapter
                // position.
                int index = ListUtils.indexOf(theme.getThemes(), item -> MusicUtil.isEqual(item, currentTheme));
                if (index >= 0) {
                    recycler.scrollToPosition(index);
                    firstScroll = false;
                }
            }
            // Both run on every bind, so a rebound page shows the pager's current selection and
            // span count.
            updateCurrentTheme();
            updateLayout();
        }

        public void updateCurrentTheme() {
            // The reference check skips re-setting a selection that has not changed.
            if (adapter.getSelectedItem() != currentTheme) {
                adapter.setTheme(currentTheme);
            }
        }

        public void notifyThemeInserted(int index) {
            // Out-of-range indexes are ignored. After the insert, a LinearLayoutManager, which
            // GridLayoutManager extends, scrolls the new item to the top.
            if (index >= 0 && index < adapter.getItemCount()) {
                adapter.notifyItemInserted(index);
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 0);
                }
            }
        }

        public void updateLayout() {
            int count = spanCount(itemView.getContext(), gridMode);
            GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();
            // A new layout manager is created only when there is none or when the span count
            // differs.
            if (null == layoutManager || layoutManager.getSpanCount() != count) {
                recycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), count));
            }
        }

        public void notifyThemeRemoved(int index) {
            // The caller has already removed the item from the list the adapter shows, so this
            // only tells the grid.
            adapter.notifyItemRemoved(index);
        }
    }
}
