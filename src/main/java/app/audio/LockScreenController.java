/*
 * Holds a single receiver registered on the application context, so screen-off broadcasts reach it
 * whatever screen is showing, and turns each one arriving during playback into a start of the lock
 * screen activity.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.MusicPreferences;
import util.AppContext;

/**
 * While the lock screen setting is on, the screen going off during playback puts up the lock
 * screen page (the activity answering ACTION_LOCK_SCREEN). refresh() follows the setting.
 */
public class LockScreenController extends BroadcastReceiver {
    public static final String ACTION_LOCK_SCREEN = "com.eliferun.music.action.LOCK_SCREEN";
    private static final LockScreenController INSTANCE = new LockScreenController();

    private boolean registered;

    public static LockScreenController getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Context context = AppContext.get().getContext();
        boolean enabled = MusicPreferences.getInstance().isLockScreen();
        if (enabled && !registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } else if (!enabled && registered) {
            context.unregisterReceiver(this);
        }
        // Mirrors the registration state, so repeated refreshes neither register twice nor
        // unregister a receiver that was never registered.
        registered = enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioController.getInstance().isPlaying()) {
            // The new-task flag is needed to start an activity from a receiver's context, and
            // setPackage keeps the intent inside this app.
            context.startActivity(new Intent(ACTION_LOCK_SCREEN).setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
