package state;

import android.content.Context;
import android.os.PowerManager;

import util.AppContext;

/**
 * Keeps the CPU awake while music plays (a partial wake lock), so playback goes on with the
 * screen off; the lock is let go as soon as playback stops.
 */
public class PlayStateHelper {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void setPlaying(boolean playing) {
        // Created once. The lock is not reference counted, so repeated acquire calls need only one
        // release.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) AppContext.get().getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "music:playback");
            wakeLock.setReferenceCounted(false);
        }
        if (playing) {
            // No timeout: the lock is held until setPlaying(false) is called.
            wakeLock.acquire();
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
