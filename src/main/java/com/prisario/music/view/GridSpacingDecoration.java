package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a GridLayoutManager: horizontalSpacing between columns and
 * verticalSpacing between rows, none at the outer edges (the RecyclerView padding gives those).
 * Cells spanning several columns are placed by their span index.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanCount = manager.getSpanCount();
        int column = lookup.getSpanIndex(position, spanCount);
        int columnEnd = column + lookup.getSpanSize(position);
        // Each column gives up the same width, e.g. 3 columns and 12 px: 0/8, 4/4, 8/0.
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - columnEnd * horizontalSpacing / spanCount;
        if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
            outRect.top = verticalSpacing;
        }
    }
}
