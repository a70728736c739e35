package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpaceItemDecoration;

/**
 * Gaps between the cells of a GridLayoutManager: horizontalSpacing between columns and
 * verticalSpacing between rows, none at the outer edges (the RecyclerView padding gives those).
 * Cells spanning several columns are placed by their span index. Other layouts get no gaps.
 */
public class GridSpacingDecoration extends SpaceItemDecoration {

    public GridSpacingDecoration(int spacing) {
        // One spacing serves both columns and rows.
        this(spacing, spacing);
    }

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        super(horizontalSpacing, verticalSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With other layout managers outRect is left as given, with no gaps.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
