package com.lb.library.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eliferun.music.R;

import dialog.DialogUtils;

/**
 * A small modal "please wait" dialog: a spinner and a message. One is shown at a time; it is also
 * registered with DialogUtils, so DialogUtils.dismissWaiting/dismissAll close it too.
 */
public abstract class LoadingDialog {
    private static Dialog current;

    /**
     * A dialog the user can't cancel, over a dimmed screen.
     */
    public static void show(Activity activity, String message) {
        // Same as LoadingParams.create with only a message: not cancelable, screen dimmed, no
        // cancel listener.
        show(activity, message, false, false, true, null);
    }

    public static void show(Activity activity, LoadingParams params) {
        show(activity, params.message, params.cancelable, params.canceledOnTouchOutside,
                params.dimBehind, params.cancelListener);
    }

    /**
     * Any earlier loading dialog is closed first, so at most one is ever held in current.
     */
    private static void show(Activity activity, CharSequence message, boolean cancelable,
                             boolean canceledOnTouchOutside, boolean dimBehind,
                             DialogInterface.OnCancelListener cancelListener) {
        dismiss();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Called only when the user cancels; a dismiss() from code does not reach it.
        dialog.setOnCancelListener(cancelListener);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dimBehind) {
            // Dialog windows dim what is behind them by default, so the flag is cleared only when
            // no dim is wanted.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        // Stored after show(), so current never holds a dialog that failed to show.
        current = dialog;
        DialogUtils.add(activity, LoadingDialog.class, dialog);
    }

    /**
     * Closes the loading dialog if one is showing.
     */
    public static void dismiss() {
        // Safe to call when nothing is showing; a dialog already closed elsewhere is just
        // forgotten.
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
