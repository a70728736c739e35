package recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a list's scroll place across a change of its layout manager: the adapter position of the
 * first row shown (x) and that row's top offset (y).
 */
public class ScrollStateHelper {

    /**
     * The place of the first row shown, or null when the list shows no row.
     */
    public static Point savePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Child 0 is the top row attached. A list without a layout manager counts as showing no
        // row.
        View first = manager == null ? null : manager.getChildAt(0);
        if (first == null) {
            return null;
        }
        // getTop is negative when the row is partly scrolled off, and restoring with it keeps that
        // partial offset.
        return new Point(manager.getPosition(first), first.getTop());
    }

    public static void restorePosition(RecyclerView recyclerView, Point point) {
        if (point == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(point.x, point.y);
        } else if (manager != null) {
            // Other layout managers can only bring the row into view, so the offset is lost.
            manager.scrollToPosition(point.x);
        }
    }
}
