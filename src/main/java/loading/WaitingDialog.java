package loading;

import android.app.Activity;

import com.lb.library.progress.LoadingDialog;

/**
 * The modal "please wait" dialog; DialogUtils.dismiss closes it as the newest dialog.
 */
public class WaitingDialog {

    public static void show(Activity activity, String message) {
        LoadingDialog.show(activity, message);
    }
}
