package loading;

import android.app.Activity;

import com.lb.library.progress.LoadingDialog;

/**
 * Shows the modal loading dialog; DialogUtils.dismissProgress closes it.
 */
public class LoadingDialogs {

    public static void show(Activity activity, String message) {
        LoadingDialog.show(activity, message);
    }
}
