package ui.adapter;

/**
 * Told the number of selected items each time the selection changes. Adapters call
 * onSelectionChanged or onCountChanged; a listener overrides whichever name it uses.
 */
public interface SelectionCountListener {

    default void onSelectionChanged(int count) {
        onSelectionCountChanged(count);
    }

    default void onCountChanged(int count) {
        onSelectionCountChanged(count);
    }

    default void onSelectionCountChanged(int count) {
        onSelectCountChanged(count);
    }

    default void onSelectCountChanged(int count) {
        onSelectedCountChanged(count);
    }

    /**
     * The end of the chain, reached from every other name unless a listener overrides one of those
     * in between.
     */
    default void onSelectedCountChanged(int count) {
    }
}
