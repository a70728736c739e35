package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Status bar helpers. Layouts that draw behind the status bar hold a spacer view (status_bar_space
 * or action_bar_margin_top); every fit/set/apply name below gives that spacer the status bar's
 * height.
 */
public abstract class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looked up by name from the platform's resources; 0 when absent, which collapses the
        // spacer.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Sets the spacer's height to the status bar height.
     */
    public static void fitStatusBarSpace(View space) {
        // Needs layout params: a view that has none yet makes this throw.
        ViewGroup.LayoutParams params = space.getLayoutParams();
        params.height = getStatusBarHeight(space.getContext());
        space.setLayoutParams(params);
    }

    /**
     * This and every fit/set/apply/add name below only call fitStatusBarSpace.
     */
    public static void fitStatusBar(View space) {
        fitStatusBarSpace(space);
    }

    public static void adjustStatusBarSpace(View space) {
        fitStatusBarSpace(space);
    }

    public static void applyStatusBarHeight(View space) {
        fitStatusBarSpace(space);
    }

    public static void applyStatusBarPadding(View space) {
        fitStatusBarSpace(space);
    }

    public static void addStatusBarPadding(View space) {
        fitStatusBarSpace(space);
    }

    public static void setStatusBarHeight(View space) {
        fitStatusBarSpace(space);
    }

    public static void setStatusBarPadding(View space) {
        fitStatusBarSpace(space);
    }

    public static void setStatusBarSpace(View space) {
        fitStatusBarSpace(space);
    }

    /**
     * light asks for dark status bar icons, for light backgrounds (API 23+).
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            // Starts from the current flags so other system UI flags are kept.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Sets both system bars at once: status bar icon mode and color, whether the content is laid
     * out behind the status bar, navigation bar icon mode (API 26+) and color.
     */
    public static void setStatusBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                         boolean layoutBehind, boolean lightNavigationBar, int navigationBarColor) {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // FULLSCREEN and STABLE are set or cleared together; STABLE keeps the insets fixed while
        // bars hide and show.
        flags = layoutBehind ? flags | layoutFlags : flags & ~layoutFlags;
        // The light navigation bar flag exists only from API 26; below that the navigation icons
        // are left as they are.
        if (Build.VERSION.SDK_INT >= 26) {
            flags = lightNavigationBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
        // Reads back the flags just written and adds or clears only the light status bar flag.
        setStatusBarLightMode(activity, lightStatusBar);
    }
}
