package event;

/**
 * The hidden-folders entry was switched on or off.
 */
public class HiddenFoldersEvent {
    /**
     * True when the hidden-folders entry was switched on, false when off.
     */
    private final boolean show;

    public HiddenFoldersEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
