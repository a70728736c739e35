package util;

import android.os.Build;

/**
 * Checks of the running Android version and device.
 */
public class BuildUtil {

    public static boolean isAndroidQ() {
        // Q is API level 29, Android 10.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isQOrLater() {
        return isAndroidQ();
    }

    /**
     * File URIs may not be handed to other apps from Android N on; a FileProvider URI is needed.
     */
    public static boolean needsContentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroid12OrLater() {
        // S is API level 31.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAndroid13OrLater() {
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Android 10 and later limit starting activities from the background, which the
     * simultaneous-play tip mentions.
     */
    public static boolean isHighApi() {
        return isAndroidQ();
    }

    public static boolean supportsForegroundService() {
        // O is API level 26, from which a foreground service must be started with
        // startForegroundService.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Media-style notifications are drawn by the system from Android N on.
     */
    public static boolean isNotificationStyleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Devices whose own ROM permission for showing on the lock screen must be granted first.
     */
    public static boolean isSpecialDevice() {
        // A null manufacturer counts as no brand; matching is by substring, so any brand
        // containing one of these names counts.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return brand.contains("xiaomi") || brand.contains("vivo") || brand.contains("oppo");
    }
}
