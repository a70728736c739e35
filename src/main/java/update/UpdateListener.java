package update;

/**
 * Hears what the last update check found.
 */
public interface UpdateListener {
    /**
     * Called on adding and after each check that reached the server.
     */
    void onUpdateCheckChanged(UpdateState state);
}
