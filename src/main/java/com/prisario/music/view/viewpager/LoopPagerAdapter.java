package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.PageHolder;

/**
 * Pager adapter of recycled page holders for the LoopViewPager, which does the looping: this
 * adapter counts and binds the real pages only. A holder leaving the pager is kept for the next
 * page, and bound again only when that page shows other data than the holder does. Every page is
 * laid out again after a data change (the looping pager places pages by position); holders come
 * back from the recycled ones.
 */
public abstract class LoopPagerAdapter extends BasePagerAdapter {
    private final List<PageHolder> holders = new ArrayList<>();
    private final List<PageHolder> recycled = new ArrayList<>();

    public abstract int getRealCount();

    /** Whether the holder shows other data than its page now holds. */
    public abstract boolean needsUpdate(PageHolder holder);

    public abstract void bindHolder(PageHolder holder);

    public abstract PageHolder createHolder(int position);

    /** The holders of the pages the pager holds now. */
    public List<PageHolder> getHolders() {
        return holders;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        boolean fresh = recycled.isEmpty();
        PageHolder holder = fresh ? createHolder(position) : recycled.remove(recycled.size() - 1);
        holder.setPosition(position);
        if (fresh || needsUpdate(holder)) {
            bindHolder(holder);
        }
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PageHolder) object).itemView == view;
    }
}
