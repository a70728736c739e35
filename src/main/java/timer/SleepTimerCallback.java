package timer;

import app.audio.AudioController;
import app.core.MusicPreferences;
import purchase.PurchaseHelper;

/**
 * Runs when the sleep timer ends: pauses playback (operation 0) or quits the app (any other
 * operation), as chosen on the sleep screen.
 */
public class SleepTimerCallback implements Runnable {
    @Override
    public void run() {
        // Only 0 pauses; any other stored value, unknown ones included, quits the app.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            AudioController.getInstance().pause();
        } else {
            new PurchaseHelper().exit();
        }
    }
}
