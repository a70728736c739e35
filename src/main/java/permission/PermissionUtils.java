package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eliferun.music.R;

import dialog.DialogHelper;

/**
 * Runtime permissions through the platform: checks, and requests whose result comes back to the
 * activity's onPermissionsGranted / onPermissionsDenied with the request code.
 */
public class PermissionUtils {

    /**
     * True only when every permission is granted; an empty list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the system says the user should be told why, the request's dialog explains first and
     * its OK asks.
     */
    public static void request(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] permissions = request.getPermissions();
        DialogHelper.Builder builder = request.getDialogBuilder();
        // With no dialog, or no permission that needs an explanation, the system is asked at once.
        if (builder == null || !shouldShowRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
            return;
        }
        // Button texts set by the caller are kept; only missing ones get OK and Cancel.
        if (builder.positiveText == null) {
            builder.positiveText = activity.getString(R.string.ok);
        }
        if (builder.negativeText == null) {
            builder.negativeText = activity.getString(R.string.cancel);
        }
        // Replaces any positive listener the caller set: OK always dismisses the dialog and then
        // asks.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        };
        DialogHelper.show(activity, builder);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // One permission that needs an explanation is enough to show the dialog for all of
            // them.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
