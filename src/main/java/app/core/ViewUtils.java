package app.core;

import android.app.Activity;
import android.view.View;

import widget.NavigationBarHost;
import widget.ViewCollector;
import widget.ViewEntry;

/**
 * Utility methods for View binding and theme registration.
 */
public abstract class ViewUtils {

    /**
     * Registers an array of already-found views with the parent when it is a ViewCollector.
     */
    public static void registerViews(View parent, View... views) {
        // Does nothing when the parent is not a ViewCollector.
        if (parent instanceof ViewCollector) {
            ViewCollector collector = (ViewCollector) parent;
            for (View view : views) {
                collector.register(new ViewEntry(view));
            }
        }
    }

    /**
     * Finds views by resource ID and registers them with the parent.
     * Views are looked up in the activity when the parent's context is one.
     *
     * @param parent    the root view to search within
     * @param viewIds   resource IDs of views to find
     */
    public static void findAndRegisterViews(View parent, int... viewIds) {
        View[] views = new View[viewIds.length];
        // When the parent's context is an Activity the lookup covers the whole activity, not only
        // the parent's subtree; ids that are not found register as null.
        if (parent.getContext() instanceof Activity) {
            Activity activity = (Activity) parent.getContext();
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = activity.findViewById(viewIds[i]);
            }
        } else {
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = parent.findViewById(viewIds[i]);
            }
        }
        registerViews(parent, views);
    }

    /**
     * Sets the navigation bar color when the view is a NavigationBarHost.
     */
    public static void setNavBarColor(View view, int color) {
        if (view instanceof NavigationBarHost) {
            ((NavigationBarHost) view).setNavigationBarColor(color);
        }
    }
}
