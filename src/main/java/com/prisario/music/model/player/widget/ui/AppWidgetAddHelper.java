/*
 * Wraps an activity for pinning widgets. register() listens for the private ACTION_ADDED
 * broadcast. addWidget() asks the launcher to pin the given provider, with a callback that sends
 * that broadcast once the user accepts. unregister() stops listening. register has to come before
 * addWidget for the confirmation toast to appear, and each register call needs a matching
 * unregister within the activity's lifecycle.
 */
package com.prisario.music.model.player.widget.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.eliferun.music.R;

import util.ToastUtil;

/**
 * Asks the launcher to pin a widget to the home screen (Android 8 and later) and tells the user
 * once it is there; on launchers that can't, tells how to add it by hand. Registered while the
 * widget screen lives.
 */
public class AppWidgetAddHelper {
    /**
     * Broadcast sent back by the launcher once the pin succeeds; it only serves as a signal
     * between addWidget and addedReceiver.
     */
    private static final String ACTION_ADDED = "com.eliferun.music.ACTION_WIDGET_ADDED";
    private final Activity activity;
    /**
     * Lets unregister be called safely when register never ran, because unregisterReceiver throws
     * for a receiver that is not registered.
     */
    private boolean registered;

    private final BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(activity, R.string.widget_added);
        }
    };

    public AppWidgetAddHelper(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_ADDED);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the receiver is declared not exported, so only broadcasts from
            // this app's own package reach it.
            activity.registerReceiver(addedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(addedReceiver, filter);
        }
        registered = true;
    }

    public void unregister() {
        if (registered) {
            activity.unregisterReceiver(addedReceiver);
            registered = false;
        }
    }

    public void addWidget(Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported()) {
            // setPackage limits the callback to this app's package, which the not-exported
            // receiver still accepts.
            Intent added = new Intent(ACTION_ADDED).setPackage(activity.getPackageName());
            // Mutable so the launcher can add the new widget's details to the callback intent
            // before sending it.
            PendingIntent callback = PendingIntent.getBroadcast(activity, 0, added,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            manager.requestPinAppWidget(new ComponentName(activity, provider), null, callback);
        } else {
            // Shown below API 26, or when the launcher cannot pin widgets.
            ToastUtil.show(activity, R.string.widget_add_manually);
        }
    }
}
