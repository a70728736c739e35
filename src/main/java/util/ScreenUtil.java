package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;

/**
 * Screen sizes and orientation.
 */
public abstract class ScreenUtil {

    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full display height, including the system bars.
     */
    public static int getRealScreenHeight(Activity activity) {
        return getScreenSize(activity, true, false)[1];
    }

    /**
     * Returns {width, height}. real includes the system bars; portrait puts the shorter side first
     * whatever the current orientation.
     */
    public static int[] getScreenSize(Activity activity, boolean real, boolean portrait) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (real) {
            // getRealSize counts the system bars; getSize may leave out the area they take.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Example: a landscape 2400x1080 comes back as {1080, 2400}.
        if (portrait && size.x > size.y) {
            return new int[]{size.y, size.x};
        }
        return new int[]{size.x, size.y};
    }

    public static int getScreenWidthDp(Context context) {
        // In dp, for the current orientation.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getStatusBarColor(Activity activity) {
        return activity.getWindow().getStatusBarColor();
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 600dp of width is the usual tablet breakpoint.
     */
    public static boolean isWideScreen(Context context) {
        return getScreenWidthDp(context) >= 600;
    }
}
