package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Starting activities from any context, and resource and locale lookups.
 */
public class ActivityLauncher {

    /**
     * A context that is not an activity has no task, so the activity gets a new one.
     */
    public static void startActivity(Context context, Intent intent) {
        // An activity context starts the activity in its own task; any other context needs
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's intent object itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * getDimensionPixel, getDimension and getDimen all return whole pixels as
     * getDimensionPixelSize does, never the float of Resources.getDimension.
     */
    public static int getDimensionPixel(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimension(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimen(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the current language writes words without spaces between them.
     */
    public static boolean omitsSpaces(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale counts as no language, so the result is false.
        String language = locale == null ? "" : locale.getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "th".equals(language);
    }
}
