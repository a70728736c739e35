package permission;

/**
 * Result of a permission request: true when the permission is held.
 */
public interface PermissionCallback {
    /**
     * Called once per answered request; true when the permission is held.
     */
    void onResult(boolean granted);
}
