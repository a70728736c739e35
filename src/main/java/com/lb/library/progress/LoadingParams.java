package com.lb.library.progress;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * What a {@link LoadingDialog} shows and how it may be closed; callers fill the public fields.
 */
public class LoadingParams {
    public CharSequence message;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    /**
     * Starts true to match the one-argument LoadingDialog.show.
     */
    public boolean dimBehind = true;
    public DialogInterface.OnCancelListener cancelListener;

    public static LoadingParams create(Activity activity) {
        LoadingParams params = new LoadingParams();
        // The message starts empty rather than null.
        params.message = "";
        return params;
    }
}
