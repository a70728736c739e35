package consent;

import android.app.Activity;

import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for ad consent through Google's User Messaging Platform form, when the options ask for the
 * form: result 0 once the form was closed, 2 when no form could be loaded.
 */
public class ConsentDialog {
    public static void show(Activity activity, ConsentOptions options) {
        ConsentCallback callback = options.getCallback();
        if (!options.isShowForm()) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
            if (callback != null) {
                callback.onResult(formError == null ? 0 : 2);
            }
        });
    }
}
