package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of recycled view holders: a holder leaving the pager is kept for the next page,
 * and bound again only when that page shows other data than the holder does.
 */
public abstract class RecyclePagerAdapter extends BasePagerAdapter {
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> recycled = new ArrayList<>();

    /** The view of one page and the position it shows. */
    public static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    /** Whether the holder shows other data than its page now holds. */
    public abstract boolean isViewHolderChanged(ViewHolder viewHolder);

    public abstract void onBindViewHolder(ViewHolder viewHolder);

    public abstract ViewHolder onCreateViewHolder(int viewType);

    /** The holders of the pages the pager holds now. */
    public List<ViewHolder> getViewHolders() {
        return holders;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        boolean fresh = recycled.isEmpty();
        ViewHolder holder = fresh ? onCreateViewHolder(0) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        if (fresh || isViewHolderChanged(holder)) {
            onBindViewHolder(holder);
        }
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }
}
