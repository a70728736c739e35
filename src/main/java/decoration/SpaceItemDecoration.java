package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a list or grid: horizontalSpace between the columns of a grid, verticalSpace between
 * rows, none at the outer edges, and space below the last item (room for buttons floating over the
 * end of the list).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace;
    private int verticalSpace;
    private int space;

    public SpaceItemDecoration() {
    }

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    /**
     * Sets the space below the last item.
     */
    public SpaceItemDecoration setSpace(int space) {
        this.space = space;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int row = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            int spanCount = manager.getSpanCount();
            int column = lookup.getSpanIndex(position, spanCount);
            // Columns get equal widths by sharing the gaps: with spanCount 3 and horizontalSpace
            // 30, the left/right offsets are 0/20, 10/10 and 20/0. Each item loses 20 and each gap
            // is 30.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + lookup.getSpanSize(position)) * horizontalSpace / spanCount;
            // Taken from the span group so every item of one grid row gets the same top offset.
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        if (row > 0) {
            outRect.top = verticalSpace;
        }
        // Only the last adapter item gets the bottom space.
        if (position == state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
