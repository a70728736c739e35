package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Keeping the app alive in the background: the system's battery optimisation must leave it out.
 */
public class AppPermissionUtils {

    public static boolean isBackgroundKeepAliveGranted(Context context) {
        // Before Android 6.0 there is no battery optimisation, so the app always counts as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the system to leave the app out of battery optimisation; false when no screen for it
     * could be opened.
     */
    public static boolean requestPermissionSettings(Activity activity, int requestCode) {
        // This is the system's own dialog for this one package; its result comes back to
        // onActivityResult with requestCode.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
