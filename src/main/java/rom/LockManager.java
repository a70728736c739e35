/*
 * Checks whether the notification or draw-over-apps permission is held, and opens the system
 * settings screen where the user can grant it. check wraps the answer in a PermissionInfo whose
 * status is 0 when granted and 1 when missing. grant reads that info's flags to pick which screen
 * to open.
 */
package rom;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import permission.FloatWindowPermission;
import permission.PermissionUtils;

/**
 * Checks the special permissions of PermissionInfo and opens their system screens.
 */
public class LockManager {
    /**
     * One shared instance, which holds no state.
     */
    private static final LockManager INSTANCE = new LockManager();

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public PermissionInfo check(Context context, int flag) {
        // Flags come from forFlag, so FLAG_SHOW_OVER (4) becomes 6 once FLAG_SYSTEM_SCREEN is
        // added.
        return new PermissionInfo(PermissionInfo.forFlag(flag).getFlags(), isGranted(context, flag) ? 0 : 1);
    }

    private boolean isGranted(Context context, int flag) {
        if (flag == PermissionInfo.FLAG_NOTIFICATION) {
            // From API 33, notifications also need the runtime POST_NOTIFICATIONS permission,
            // which is checked before the per-app switch.
            if (Build.VERSION.SDK_INT >= 33 && !PermissionUtils.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                return false;
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        // Any flag other than FLAG_NOTIFICATION is checked as the draw-over-apps permission.
        return FloatWindowPermission.hasPermission(context);
    }

    /**
     * Opens the system screen where the user grants the permission.
     */
    public void grant(Activity activity, PermissionInfo info) {
        Intent intent;
        if ((info.getFlags() & PermissionInfo.FLAG_NOTIFICATION) != 0) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When the chosen settings screen has no activity to handle it, the app's details
            // screen is opened instead.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
