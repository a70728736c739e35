package dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.eliferun.music.R;

import adconfig.AdRequestBuilder;
import common.PackageUtils;

/**
 * Asks the user to rate the app in the store. Once the user chose "rate", it is not shown again
 * unless forced.
 */
public class RateDialog {
    private static final String PREFS = "rate_dialog";
    private static final String KEY_RATED = "rated";

    /**
     * @param finishOnClose finish the activity once the dialog is closed
     * @param force         show it even when the user already rated
     * @param onClose       runs once the dialog is closed, or null
     */
    public static void show(Activity activity, AdRequestBuilder request, boolean finishOnClose, boolean force, Runnable onClose) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // When skipped, onClose still runs, but the activity is not finished.
        if (!force && preferences.getBoolean(KEY_RATED, false)) {
            if (onClose != null) {
                onClose.run();
            }
            return;
        }
        DialogHelper.Builder builder = DialogHelper.Builder.create(activity);
        builder.title = activity.getString(R.string.rate_title);
        builder.message = activity.getString(R.string.rate_message);
        builder.positiveText = activity.getString(R.string.rate_now);
        builder.negativeText = activity.getString(R.string.rate_later);
        builder.positiveListener = (dialog, which) -> {
            // Saved on the tap, before the store opens, so the user is not asked again even if
            // they leave the store.
            preferences.edit().putBoolean(KEY_RATED, true).apply();
            openStore(activity);
            // Closing here fires the dismiss listener, as does the negative button or back, so
            // onClose and finish run whichever way it closes.
            dialog.dismiss();
        };
        builder.dismissListener = dialog -> {
            if (onClose != null) {
                onClose.run();
            }
            if (finishOnClose) {
                activity.finish();
            }
        };
        DialogHelper.show(activity, builder);
    }

    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens an installed store app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No app handles the market scheme, so the store's web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PackageUtils.getMarketUrl(packageName))));
        }
    }
}
