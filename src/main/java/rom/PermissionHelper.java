package rom;

import android.app.Activity;

import com.eliferun.music.R;

import app.core.DialogStyles;
import dialog.DialogHelper;
import permission.PermissionCallback;

/**
 * Asks for the permission to show over other apps (FLAG_SHOW_OVER) through its system screen. The
 * user leaves the app to grant it, so the answer is picked up when the screen that asked starts
 * again: requestPermission with the same request code reports it once.
 */
public class PermissionHelper {
    /**
     * -1 means nothing is waiting. It is static, so it outlives the activity that left for the
     * system screen.
     */
    private static int pendingRequestCode = -1;

    /**
     * Explains why; OK opens the system screen.
     */
    public static void showRationale(Activity activity, String message, int requestCode) {
        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = message;
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // Set before leaving the app, so the answer can be picked up when the screen starts
            // again.
            pendingRequestCode = requestCode;
            LockManager.getInstance().grant(activity, PermissionInfo.forFlag(PermissionInfo.FLAG_SHOW_OVER));
        };
        DialogHelper.show(activity, builder);
    }

    /**
     * Answers only when a request with this code is waiting, and only once.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        // Does nothing for any other code, including a call made without a rationale shown first.
        if (pendingRequestCode == requestCode) {
            // Cleared before the callback, so a second call with the same code reports nothing.
            pendingRequestCode = -1;
            callback.onResult(LockManager.getInstance().check(activity, PermissionInfo.FLAG_SHOW_OVER).getStatus() == 0);
        }
    }
}
