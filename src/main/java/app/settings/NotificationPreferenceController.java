/*
 * Keeps the notification rows in step with permission and style. On each resume it checks
 * LockManager for kind 32 and enables or disables the main row and its divider. When access has
 * just become available and the play service is running, it asks the service to rebuild its
 * notification. Tapping the main row always offers the permission dialog. The old-style row flips
 * the notification style and tells the service, and the colored-notification row is enabled only
 * when the style choice is unsupported or the old style is on.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;

import app.core.DialogStyles;
import app.core.MusicPreferences;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import util.BuildUtil;
import util.ViewUtil;

import rom.LockManager;
import rom.PermissionInfo;

import dialog.DialogHelper;
import dialog.DialogUtils;

public class NotificationPreferenceController extends PreferenceController
        implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {

    private final PreferenceItemView useNotification;
    private final PreferenceItemView useOldNotification;
    private final View useOldNotificationDivider;
    private final View useNotificationDivider;
    private final PreferenceItemView colorNotification;
    /**
     * This is the same LockManager singleton the lock-screen settings use, here for the kind-32
     * check and grant.
     */
    private final LockManager notificationManager = LockManager.getInstance();

    public NotificationPreferenceController(BaseActivity activity) {
        super(activity);

        useNotification = (PreferenceItemView) activity.findViewById(R.id.preference_use_notification);
        useNotification.setOnClickListener(this);
        useNotificationDivider = activity.findViewById(R.id.preference_use_notification_divider);
        useOldNotification = (PreferenceItemView) activity.findViewById(R.id.preference_use_old_notification);
        useOldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotification = (PreferenceItemView) activity.findViewById(R.id.preference_use_color_notification);
        colorNotification.setOnPreferenceChangedListener(this);

        if (BuildUtil.isNotificationStyleSupported()) {
            // The listener is only registered when the style is supported, so the old-style branch
            // of onClick can only be reached then.
            useOldNotification.setOnClickListener(this);
        } else {
            useOldNotification.setVisibility(View.GONE);
            useOldNotificationDivider.setVisibility(View.GONE);
        }

        // Sets the color row's initial state from the old-style row's current selection.
        updateColorNotificationEnabled(useOldNotification.isSelected());
    }

    private void updateNotificationState() {
        // The old enabled state is read before it is overwritten. The service action fires only on
        // a false-to-true change, such as access granted while away, so later resumes with access
        // already on do not resend it.
        boolean lastState = ViewUtil.isEnabled(useNotification);
        boolean newState = notificationManager.check(activity, 32).getStatus() == 0;// 判断是否不需要通知权限，或者已经有权限
        ViewUtil.setEnabled(useNotification, newState);
        ViewUtil.setEnabled(useNotificationDivider, newState);
        if (!lastState && newState && MusicPlayService.isRunning()) {// 原来不能用，现在能用了，并且正在播放
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotificationEnabled(boolean oldNotify) {
        // Without a style choice the color switch always applies; with one, it applies only while
        // the old style is selected. For example, supported with oldNotify false gives false.
        ViewUtil.setItemEnabled(colorNotification, !BuildUtil.isNotificationStyleSupported() || oldNotify);
    }

    /**
     * Confirming grants through LockManager and then clears the same flag that the lock-screen
     * dialog clears with setLockPermission(false).
     */
    private void showNotificationPermissionDialog(PermissionInfo info) {
        DialogHelper.Builder b = DialogStyles.createDialog(activity);
        b.title = activity.getString(R.string.float_window_permission_title);
        b.message = activity.getString(R.string.notification_permission_tip, info.getName());
        b.positiveText = activity.getString(R.string.permission_open);
        b.negativeText = activity.getString(R.string.cancel);
        b.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notificationManager.grant(activity, info);
                MusicPreferences.getInstance().setLockPermission(false);
                DialogUtils.dismissDialog();
            }
        };
        DialogHelper.show(activity, b);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        // Only the color switch is registered with this listener, and its change just tells the
        // service to apply the notification style.
        if (item.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationState();
    }

    @Override
    public void onClick(View v) {
        // Rows are compared by reference against the fields. The main row's click shows the
        // kind-32 dialog whatever its current state.
        if (v == useNotification) {
            PermissionInfo info = PermissionInfo.forFlag(32);
            showNotificationPermissionDialog(info);
            return;
        }
        if (v == useOldNotification) {


            boolean newState = !useOldNotification.isSelected();
            // On Android 13 and later, turning the old style on without the notification permission
            // (its row is disabled then) first asks for it and leaves the style unchanged.
            if (BuildUtil.isAndroid13OrLater() && !ViewUtil.isEnabled(useNotification) && newState) {
                PermissionInfo info = PermissionInfo.forFlag(32);
                showNotificationPermissionDialog(info);
            } else {
                // Turning the style off, or on while permission is available, applies the new
                // selection, updates the color row to match, and then tells the service.
                useOldNotification.setSelected(newState);
                updateColorNotificationEnabled(newState);
                MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }
}
