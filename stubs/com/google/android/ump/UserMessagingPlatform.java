package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
 * no consent form can be loaded, so every request ends with a form error.
 */
public class UserMessagingPlatform {
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> listener.onConsentFormDismissed(new FormError("No consent form available")));
    }
}
