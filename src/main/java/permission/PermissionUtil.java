/*
 * Passes the check to PermissionUtils.hasPermissions, which is true only when every permission is
 * granted.
 */
package permission;

import android.content.Context;

/**
 * Permission checks; see PermissionUtils.
 */
public class PermissionUtil {

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionUtils.hasPermissions(context, permissions);
    }
}
