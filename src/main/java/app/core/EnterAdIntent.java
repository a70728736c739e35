package app.core;

import android.content.Intent;

/**
 * Tells whether an intent is the app being opened from the launcher, which earns the enter ad.
 */
public class EnterAdIntent {
    public static boolean isEnterAd(Intent intent) {
        // A null intent, or any intent other than MAIN with LAUNCHER, gives false.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
