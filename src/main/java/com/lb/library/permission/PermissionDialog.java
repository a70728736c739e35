package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.eliferun.music.R;

import dialog.DialogHelper;

/**
 * Asks again for a permission the user refused: OK opens the app's page in the system settings,
 * and coming back from it reaches the activity's onActivityResult with the request code.
 */
public class PermissionDialog {
    private final Activity activity;
    private final DialogHelper.Builder params;
    private final int requestCode;

    /**
     * Without dialog parameters a fresh DialogHelper.Builder is created for this activity.
     */
    private PermissionDialog(Builder builder) {
        activity = builder.activity;
        // The caller's DialogHelper.Builder is used as is, so show() writes its defaults and
        // listener into that object.
        params = builder.params != null ? builder.params : DialogHelper.Builder.create(activity);
        requestCode = builder.requestCode;
    }

    /**
     * Only texts left null get the defaults; the positive listener is always replaced, so any
     * listener the caller set is lost.
     */
    public void show() {
        if (params.title == null) {
            params.title = activity.getString(R.string.permission_title);
        }
        if (params.positiveText == null) {
            params.positiveText = activity.getString(R.string.permission_open);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(R.string.cancel);
        }
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // Opens this app's own details page in the system settings.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            try {
                // The result comes back with requestCode, which is 0 when setRequestCode was not
                // called.
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ignored) {
                // no settings screen to send the user to
            }
        };
        DialogHelper.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private DialogHelper.Builder params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The texts and colours of the dialog; the buttons get their own listeners.
         */
        public Builder setDialogParams(DialogHelper.Builder params) {
            this.params = params;
            return this;
        }

        /**
         * Pick a code the activity can tell apart from its other requests in onActivityResult.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
