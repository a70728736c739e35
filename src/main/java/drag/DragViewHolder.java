package drag;

/**
 * Implemented by a view holder that shows when it is being dragged. {@link DragCallback} calls
 * onItemSelected when the drag starts and onItemClear when it ends; the other names lead there.
 */
public interface DragViewHolder {

    /**
     * Overriding an earlier name in the chain bypasses the later ones, so override one name per
     * event.
     */
    default void onItemSelected() {
        onDragStart();
    }

    default void onDragStart() {
        onDragStarted();
    }

    default void onDragStarted() {
    }

    default void onItemClear() {
        onDragEnd();
    }

    default void onDragEnd() {
        onDragFinished();
    }

    default void onDragFinished() {
    }
}
