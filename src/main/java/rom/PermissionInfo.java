package rom;

import com.eliferun.music.R;

import util.AppContext;

/**
 * A special permission the app may need, by its flag: FLAG_SHOW_OVER to show its pages over other
 * apps and the lock screen, FLAG_NOTIFICATION to post notifications. FLAG_SYSTEM_SCREEN marks a
 * permission with a system screen of its own to send the user to. The status is 0 when the
 * permission is held (or not needed here), 1 when it is missing.
 */
public class PermissionInfo {
    /**
     * Bit flags. forFlag(4) gives 6 and forFlag(32) gives 34, so callers test bits rather than
     * compare values.
     */
    public static final int FLAG_SYSTEM_SCREEN = 2;
    public static final int FLAG_SHOW_OVER = 4;
    public static final int FLAG_NOTIFICATION = 32;

    private final int flags;
    private final int status;

    PermissionInfo(int flags, int status) {
        this.flags = flags;
        this.status = status;
    }

    /**
     * The permission of one flag, status not checked (0).
     */
    public static PermissionInfo forFlag(int flag) {
        // Every permission built here is marked as having its own system screen.
        return new PermissionInfo(flag | FLAG_SYSTEM_SCREEN, 0);
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The name the system settings show for the permission.
     */
    public String getName() {
        // Any flags without the notification bit are named as the show-over permission.
        int res = (flags & FLAG_NOTIFICATION) != 0 ? R.string.permission_name_notification : R.string.permission_name_show_over;
        return AppContext.get().getContext().getString(res);
    }
}
