/*
 * Builds a permission request from the activity, the request code and the permissions, which are
 * required, plus an optional explanation dialog. PermissionUtils.request reads it through the
 * getters. A null dialog builder there means the permissions are asked for at once.
 */
package permission;

import android.app.Activity;

import dialog.DialogHelper;

/**
 * A runtime permission request: the permissions, the code the answer comes back with, and the
 * dialog that explains why when the system asks for an explanation.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogHelper.Builder dialogBuilder;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        // The array is stored as given, not copied, so later changes to it show through
        // getPermissions.
        permissions = builder.permissions;
        dialogBuilder = builder.dialogBuilder;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public DialogHelper.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogHelper.Builder dialogBuilder;

        public Builder(Activity activity, int requestCode, String[] permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Returns the builder for chaining. PermissionUtils.request later fills in missing button
         * texts and replaces the dialog builder's positive listener, so this object is changed
         * when the request is used.
         */
        public Builder setDialogBuilder(DialogHelper.Builder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
            return this;
        }

        /**
         * Each call makes a new request that shares the same activity, array and dialog builder.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
