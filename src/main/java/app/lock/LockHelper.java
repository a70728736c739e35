/*
 * Builds a confirm dialog on the app's typeface dialog builder and shows it. Both listeners close
 * the dialog through that same builder, and only the positive one changes the setting.
 */
package app.lock;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import app.audio.LockScreenController;
import app.core.AppUtils;
import app.core.MusicPreferences;
import dialog.DialogHelper;
import dialog.DialogUtils;
import event.LockScreenChangedEvent;

/**
 * The lock screen's own settings.
 */
public class LockHelper {

    /** Asks whether to turn the lock screen off; yes turns it off and closes the lock screen. */
    public static void showLockDialog(BaseActivity activity) {
        DialogHelper.Builder builder = AppUtils.createTypefaceDialog(activity);
        builder.title = activity.getString(R.string.lock_dialog_title);
        builder.message = activity.getString(R.string.lock_dialog_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            DialogUtils.dismiss(activity, builder);
            // The preference is stored first. Then the lock screen controller is refreshed and
            // other screens hear the event, and only after that does this activity finish.
            MusicPreferences.getInstance().setLockScreen(false);
            LockScreenController.getInstance().refresh();
            activity.postEvent(new LockScreenChangedEvent());
            activity.finish();
        };
        builder.negativeListener = (dialog, which) -> DialogUtils.dismiss(activity, builder);
        DialogHelper.show(activity, builder);
    }
}
