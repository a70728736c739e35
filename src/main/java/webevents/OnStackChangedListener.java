package webevents;

/**
 * Told when a web view's history changes, with whether it can now go back and forward.
 */
public interface OnStackChangedListener {
    /**
     * Both flags describe the history after the change.
     */
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
