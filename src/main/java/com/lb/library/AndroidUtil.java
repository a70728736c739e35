/*
 * Static helpers that open an activity by its class and finish an activity.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.ActivityLauncher;

/**
 * Opening and closing screens.
 */
public class AndroidUtil {

    public static void start(Context context, Class<? extends Activity> activityClass) {
        // Builds an explicit intent for the class from the given context.
        ActivityLauncher.startActivity(context, new Intent(context, activityClass));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
