/*
 * Delegates the check to ShortcutManagerCompat, which answers for the device's launcher and API
 * level.
 */
package app.compat;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher accepts pinned shortcuts.
 */
public class ShortcutSupport {

    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
