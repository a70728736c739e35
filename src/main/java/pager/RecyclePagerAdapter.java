package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over the real pages with holders: a removed page's holder is kept and bound again
 * for the next page instead of inflating a new one. After notifyDataSetChanged a page stays
 * while its holder is still valid for its position.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {
    private final List<PageHolder> holders = new ArrayList<>();
    private final List<PageHolder> recycled = new ArrayList<>();

    public abstract PageHolder onCreateHolder(ViewGroup parent, int position);

    public abstract void onBindHolder(PageHolder holder);

    /**
     * Whether a shown page still fits the data at its position after notifyDataSetChanged;
     * false has the page made again.
     */
    public boolean isHolderValid(PageHolder holder) {
        // With this default, every shown page is made again on each notifyDataSetChanged.
        return false;
    }

    /**
     * The holders of the pages shown now.
     */
    public List getHolders() {
        // The live list, not a copy: it changes as pages are added and removed.
        return holders;
    }

    /**
     * Drops the kept holders of removed pages.
     */
    public void clearCache() {
        // Only the kept holders go; holders of pages shown now stay.
        recycled.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the oldest kept holder if there is one. A reused holder keeps its old content
        // until bound, so onBindHolder must set everything a page shows.
        PageHolder holder = recycled.isEmpty() ? onCreateHolder(container, position) : recycled.remove(0);
        // Set before binding, since onBindHolder reads the position from the holder.
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        // Kept for the next instantiateItem. The list grows with each removed page not yet reused,
        // until clearCache.
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((PageHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        PageHolder holder = (PageHolder) object;
        // A position beyond the new count always drops the page, even when isHolderValid would
        // keep it.
        return holder.position < getCount() && isHolderValid(holder) ? holder.position : POSITION_NONE;
    }

    public static class PageHolder {
        public final View itemView;
        private int position;

        public PageHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
