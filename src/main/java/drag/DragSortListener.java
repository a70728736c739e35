package drag;

/**
 * Implemented by an adapter whose rows can be reordered by {@link DragCallback}; called once for
 * every step a dragged row moves.
 */
public interface DragSortListener {

    /**
     * Override either name; by default both end in onItemMoved, which does nothing.
     */
    default void onItemMove(int fromPosition, int toPosition) {
        onItemMoved(fromPosition, toPosition);
    }

    default void onItemMoved(int fromPosition, int toPosition) {
    }
}
