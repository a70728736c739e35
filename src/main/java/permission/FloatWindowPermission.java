package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import util.ToastUtil;

/**
 * The permission to draw over other apps, needed by the desktop and status bar lyrics. A request
 * opens the system screen for it; back on the screen that asked, onPermissionResult (or
 * checkResult) with the same request code tells whether it was granted.
 */
public abstract class FloatWindowPermission {
    /**
     * -1 means no request awaits an answer. It is shared by all screens, so a newer request
     * replaces an older one.
     */
    private static int pendingRequestCode = -1;

    public static boolean hasPermission(Context context) {
        // Before Android 6.0 this permission is granted at install, so it always counts as held
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Shows the tip, then opens the system screen. */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        ToastUtil.show(activity, tip);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            // Set only once the screen has opened; if nothing handles the intent, no answer is
            // awaited and later results are ignored.
            pendingRequestCode = requestCode;
        } catch (ActivityNotFoundException e) {
            pendingRequestCode = -1;
        }
    }

    /** Answers only once per request, and only for the code of the request made. */
    public static void onPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode == requestCode) {
            // Cleared before the callback so each request is answered once, even when checkResult
            // runs too.
            pendingRequestCode = -1;
            callback.onResult(hasPermission(activity));
        }
    }

    public static void checkResult(Activity activity, int requestCode, PermissionCallback callback) {
        onPermissionResult(activity, requestCode, callback);
    }
}
