package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Half the space on every side of each cell, so neighbouring cells are space apart and the
 * outer cells half of it from the padding.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Halving truncates: a space of 5 gives 2 on each side, so cells end up 4 apart.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
