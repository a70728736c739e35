/*
 * Drives the lock-screen settings: an on/off switch, a clock format and a background choice. All
 * three are stored in MusicPreferences and read back to fill the row summaries. Turning the switch
 * on first asks LockManager.check with kind 4. Depending on the answer, the click shows a
 * rationale for request 25 and stops, offers a dialog leading to the grant page while still
 * enabling, or just enables. onStart registers the request-25 callback that enables the feature on
 * success, and LockScreenChangedEvent re-syncs the switch from storage.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.audio.LockScreenController;
import app.core.DialogStyles;
import app.core.MusicPreferences;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import event.LockScreenChangedEvent;

import java.util.ArrayList;
import java.util.List;

import util.FlagUtil;
import util.NetworkUtils;

import rom.LockManager;
import permission.PermissionCallback;
import rom.PermissionHelper;
import rom.PermissionInfo;

import dialog.BaseDialog;
import dialog.DialogHelper;
import dialog.DialogUtils;

public class LockScreenPreferenceController extends PreferenceController
        implements View.OnClickListener {
    private PreferenceItemView lockScreen, lockTimeFormat, lockBackground;
    /**
     * The same singleton both checks the permission when the switch turns on and performs the
     * grant from the permission dialog.
     */
    private final LockManager lockManager = LockManager.getInstance();

    public LockScreenPreferenceController(BaseActivity activity) {
        super(activity);

        lockScreen = activity.findViewById(R.id.preference_lock_screen);
        // Shows the value the screen-off behaviour reads, default included.
        lockScreen.setDefaultValue(MusicPreferences.getInstance().isLockScreen());
        lockScreen.setOnClickListener(this);

        lockTimeFormat = activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormat.setOnClickListener(this);
        updateLockTimeFormatSummary();

        lockBackground = activity.findViewById(R.id.preference_lock_background);
        lockBackground.setOnClickListener(this);
        updateLockBackgroundSummary();
    }

    /**
     * Stored 0 shows the theme text. Any other value, including the default 1 when nothing is
     * stored, shows the artwork text.
     */
    private void updateLockBackgroundSummary() {
        int index = MusicPreferences.getInstance().getInt("lock_background", 1);
        if (index == 0) {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_theme));
        } else {
            lockBackground.setSummeryOn(activity.getString(R.string.lock_screen_artwork));
        }
    }

    /**
     * The stored format is used directly as an index into time_format_array. The dialog below only
     * ever writes 0, 1 or 2.
     */
    private void updateLockTimeFormatSummary() {
        int timeFormat = MusicPreferences.getInstance().getLockTimeFormat();
        String[] timeFormatArray = activity.getResources().getStringArray(R.array.time_format_array);
        lockTimeFormat.setSummeryOn(timeFormatArray[timeFormat]);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Reads the stored value rather than flipping the switch, so a repeated event still leaves
        // the row matching storage.
        if (event instanceof LockScreenChangedEvent) {
            lockScreen.setChecked(MusicPreferences.getInstance().isLockScreen());
        }
    }


    /**
     * Offers to open the grant page for the permission named in info. Confirming grants through
     * LockManager and clears the flag that onClick reads with isLockPermission before offering
     * this dialog. Cancel changes nothing.
     */
    private void showLockPermissionDialog(PermissionInfo info) {
        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, info.getName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockManager.grant(activity, info);
                MusicPreferences
                        .getInstance()
                        .setLockPermission(false);
                DialogUtils.dismissDialog();
            }
        };
        DialogHelper.show(activity, builder);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same request code 25 that onClick passes to showRationale. On success it saves
        // the preference, checks the row and refreshes LockScreenController, in that order; a
        // failure changes nothing.
        PermissionHelper.requestPermission(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    lockScreen.setChecked(true);
                    LockScreenController.getInstance().refresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.preference_lock_time_format) {
            // The dialog opens unless the click repeats one just made.
            if (NetworkUtils.isNetworkAvailable()) {
                List<String> dataList = new ArrayList<>(2);
                dataList.add(activity.getString(R.string.time_format_auto));
                dataList.add(activity.getString(R.string.time_format_12));
                dataList.add(activity.getString(R.string.time_format_24));

                BaseDialog.Builder b = DialogStyles.createListDialog(activity);
                b.items = dataList;
                // The list order (auto, 12, 24) differs from the stored order. (stored + 1) % 3
                // maps stored 2 to row 0, stored 0 to row 1 and stored 1 to row 2.
                b.checkedItem = (MusicPreferences.getInstance().getLockTimeFormat()+1)%3;
                b.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        DialogUtils.dismissDialog();
                        // This is the inverse of the checked-item mapping: row 0 stores 2, row 1
                        // stores (1 + 2) % 3 = 0, and row 2 stores (2 + 2) % 3 = 1.
                        if (position == 0) position = 2;
                        else position = (position + 2) % 3;
                        MusicPreferences.getInstance().setLockTimeFormat(position);
                        updateLockTimeFormatSummary();
                    }
                };
                BaseDialog.show(activity, b);
            }

        } else if (v.getId() == R.id.preference_lock_screen) {
            // needEnabled is the state currently stored, and realNeedEnabled is the state this
            // click asks for.
            boolean needEnabled = MusicPreferences.getInstance().isLockScreen();
            boolean realNeedEnabled = !needEnabled;
            if (!needEnabled) {           // 如果设置关闭
                // The permission is only checked when turning on; turning off goes straight to
                // saving.
                PermissionInfo permissionInfo = lockManager.check(activity, 4);
                if (permissionInfo.getStatus() != 0 && permissionInfo.getName() != null) { //如果判定状态权限不够，并且能获取name
                    // Status 1 with flag 2 ends the click at the rationale, so the setting stays
                    // off until the request-25 callback succeeds.
                    if (permissionInfo.getStatus() == 1 && FlagUtil.hasFlag(permissionInfo.getFlags(), 2)) {               //如果第三方权限不足，并且有实锁权限，则提醒实现；
                        PermissionHelper.showRationale(activity, activity.getString(R.string.permission_lock_screen, permissionInfo.getName()), 25);
                        return;
                    } else if (MusicPreferences.getInstance().isLockPermission() && NetworkUtils.isNetworkAvailable()) {     //如果第三方权限不足，但是能跳转，则弹出询问框
                        // The method does not return after showing this dialog, so the feature is
                        // still switched on below while the dialog is up.
                        showLockPermissionDialog(permissionInfo);
                    }
                }
            }
            // The preference is saved first, then the row is checked, then the controller is
            // refreshed.
            MusicPreferences.getInstance().setLockScreen(realNeedEnabled);
            lockScreen.setChecked(realNeedEnabled);
            LockScreenController.getInstance().refresh();
        } else if (v.getId() == R.id.preference_lock_background) {
            // This choice dialog, like the time-format one, opens only when NetworkUtils reports a
            // network; otherwise the click does nothing.
            if (NetworkUtils.isNetworkAvailable()) {
                List<String> dataList = new ArrayList<>(2);
                dataList.add(activity.getString(R.string.lock_screen_theme));
                dataList.add(activity.getString(R.string.lock_screen_artwork));

                BaseDialog.Builder b = DialogStyles.createListDialog(activity);
                b.items = dataList;
                // Dialog rows equal the stored values directly (0 theme, 1 artwork), so the
                // default 1 pre-checks artwork.
                b.checkedItem = MusicPreferences.getInstance().getInt("lock_background", 1);

                b.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        DialogUtils.dismissDialog();
                        MusicPreferences.getInstance().setInt("lock_background", position);
                        updateLockBackgroundSummary();
                    }
                };
                BaseDialog.show(activity, b);
            }

        }
    }
}
