package com.prisario.music.view.viewpager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are all laid out again after a data change.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
