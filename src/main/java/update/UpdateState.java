package update;

/**
 * What an update check found: whether a newer version is out, and its name.
 */
public class UpdateState {
    private final boolean hasUpdate;
    private final String versionName;

    public UpdateState(boolean hasUpdate, String versionName) {
        this.hasUpdate = hasUpdate;
        // versionName is null for the first state and after a 404, and empty when the server sends
        // no name.
        this.versionName = versionName;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getVersionName() {
        return versionName;
    }
}
