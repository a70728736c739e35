/*
 * Binds the playback settings rows. The shake, simultaneous-play and swipe switches report through
 * onPreferenceChanged, while the other rows go through onClick to choice dialogs, permission
 * prompts or other screens. A value chosen in a dialog is written to MusicPreferences, and the row
 * summary is rebuilt from storage right after. Bluetooth auto-start is checked against
 * BLUETOOTH_CONNECT on Android 12 and later, both at construction and on click. onResume re-reads
 * whether background keep-alive is granted, to enable or gray out that row.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.audio.AudioController;
import app.audio.QualityLogoManager;
import app.audio.ShakeController;
import app.audio.VolumeManager;
import app.core.AppPermissionUtils;
import app.core.DialogStyles;
import app.core.MusicPreferences;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import res.DrawableUtils;

import event.HeadsetPlugEvent;
import app.event.SlidingChangedEvent;

import permission.PermissionRequest;
import permission.PermissionUtils;

import lyric.BluetoothLyricController;

import java.util.ArrayList;
import java.util.List;

import util.ArrayUtils;
import util.BuildUtil;
import util.ToastUtil;
import util.ViewUtil;

import dialog.BaseDialog;
import dialog.DialogHelper;
import dialog.DialogUtils;

public class PlaybackPreferenceController extends PreferenceController
        implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    private boolean awaitingPermissionResult;

    private final PreferenceItemView timeForwardBackward;
    private View timeForwardBackwardDivider;
    private final PreferenceItemView shakeLevel;
    private View shakeLevelDivider;
    private final PreferenceItemView keepAliveBackground;
    private View keepAliveBackgroundDivider;
    private final PreferenceItemView bluetoothLyric;
    private final PreferenceItemView queueForSearching;
    private final PreferenceItemView bluetoothAutoStart;
    private final PreferenceItemView swipeChangeSongs;

    /**
     * The runtime permission auto-start needs on Android 12 and later. It is checked at
     * construction and requested with code 11 from onClick.
     */
    public static final String[] bluetoothPermissions =
            new String[] {"android.permission.BLUETOOTH_CONNECT"};

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);

        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music))
                .setOnPreferenceChangedListener(this);

        ((PreferenceItemView) activity.findViewById(R.id.preference_simultaneous_play))
                .setOnPreferenceChangedListener(this);

        // The quality-logo row and its divider are hidden, and the row gets no listener here.
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);

        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);

        timeForwardBackward =
                activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider =
                activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeForwardBackward.setOnClickListener(this);
        updateTimeForwardBackwardSummary();


        bluetoothLyric = (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyric.setOnClickListener(this);

        keepAliveBackground = (PreferenceItemView) activity.findViewById(R.id.preference_keep_alive_background);
        keepAliveBackgroundDivider = activity.findViewById(R.id.preference_keep_alive_background_divider);
        // Puts a dot at the end of the tips text. It shows while show_keep_alive_dot is true,
        // which is the default, until the first tap on the row stores false.
        Drawable drawable = DrawableUtils.getDrawable(activity, R.drawable.vector_dot_tip);
        keepAliveBackground.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        keepAliveBackground.setOnClickListener(this);
        boolean show_keep_alive_dot = MusicPreferences.getInstance()
                .getBoolean("show_keep_alive_dot", true);
        ViewUtil.setHidden(keepAliveBackground.getTipsView(), !show_keep_alive_dot);

        shakeLevel = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevel.setOnClickListener(this);
        updateShakeLevelSummary();

        queueForSearching = (PreferenceItemView) activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearching.setOnClickListener(this);
        updateQueueSummary();

        swipeChangeSongs = (PreferenceItemView) activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongs.setOnPreferenceChangedListener(this);


        bluetoothAutoStart =
                (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_auto_start);

        bluetoothAutoStart.setOnClickListener(this);

        // 处理安卓12蓝牙权限问题。如果开启了自动播放，但是没有蓝牙权限，现在要取消开启状态。
        if (bluetoothAutoStart.isSelected()) {
            if (BuildUtil.isAndroid12OrLater()) {
                if (!PermissionUtils.hasPermissions(activity, bluetoothPermissions)) {
                    bluetoothAutoStart.setSelected(false);
                }
            }
        }
    }

    /**
     * When nothing is stored the default 15 is used, giving the summary "15s".
     */
    private void updateTimeForwardBackwardSummary() {

        int value = MusicPreferences.getInstance().getInt("time_forward_backward", 15);

        timeForwardBackward.setSummeryOn(value + "s");
    }


    /**
     * Only the positive button selects the row and enables BluetoothLyricController; cancelling
     * leaves both off.
     */
    private void showBluetoothLyricDialog() {
        DialogHelper.Builder b = DialogStyles.createDialog(activity);
        b.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        b.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        b.negativeText = activity.getString(R.string.cancel);
        b.positiveText = activity.getString(R.string.confirm);
        b.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            bluetoothLyric.setSelected(true);
            BluetoothLyricController.getInstance().setEnabled(true);
        };
        DialogHelper.show(activity, b);
    }

    private void showTimeForwardBackwardDialog() {


        // The allowed jump lengths in seconds. The list rows are built in the same order, so a row
        // position indexes straight into this array.
        int[] timeArray = new int[]{5, 10, 15, 20, 30, 60};
        List<String> dataList = new ArrayList<>(2);
        for (int i = 0; i < timeArray.length; i++) {
            dataList.add(timeArray[i] + "s");
        }

        int value = MusicPreferences.getInstance().getInt("time_forward_backward", 15);

        BaseDialog.Builder b = DialogStyles.createListDialog(activity);
        b.title = activity.getString(R.string.select_time);
        b.items = dataList;
        // Pre-checks the row whose value matches storage. For example, stored 20 checks row 3, and
        // the default 15 checks row 2.
        b.checkedItem = ArrayUtils.indexOf(timeArray, value);
        b.checkedDrawable = R.drawable.vector_single_check_selector;
        b.itemClickListener = (parent, view, position, id) -> {
            DialogUtils.dismissDialog();

            // Stores seconds rather than the row position, so tapping row 4 saves 30.
            MusicPreferences.getInstance().setInt("time_forward_backward", timeArray[position]);
            updateTimeForwardBackwardSummary();
        };
        BaseDialog.show(activity, b);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        if (item.getId() == R.id.preference_shake_change_music) {
            // Each switch passes its new checked state straight to the matching component.
            ShakeController.getInstance().setEnabled(isChecked);
        } else if (item.getId() == R.id.preference_quality_logo) {
            QualityLogoManager.setEnabled(isChecked);
        } else if (item.getId() == R.id.preference_simultaneous_play) {
            VolumeManager.getInstance().setSimultaneousPlay(isChecked);
            // The tip dialog appears only when simultaneous play is turned on, not when it is
            // turned off.
            if (isChecked) {
                SimultaneousTipDialog.create().show(activity.getSupportFragmentManager(), null);
            }
        } else if (item.getId() == R.id.preference_swipe_change_songs) {
            AudioController.getInstance().dispatchEvent(new SlidingChangedEvent(isChecked));
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);

        // A ShakeLevelEvent rebuilds the summary from the stored level.
        if (event instanceof ShakeLevelDialog.ShakeLevelEvent) {
            updateShakeLevelSummary();
        } else if (event instanceof HeadsetPlugEvent) {
            bluetoothAutoStart.setSelected(true);
            HeadsetPlugController.getInstance().refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume, so a grant made while this screen was in the background shows
        // when it returns.
        boolean backgroundKeepAliveGranted = AppPermissionUtils.isBackgroundKeepAliveGranted(activity);
        // Its content shows it off, while the row itself stays tappable to ask for the permission.
        ViewUtil.setViewEnabled(keepAliveBackground, backgroundKeepAliveGranted);
        keepAliveBackground.setEnabled(true);
        // The divider field is not final and is null-checked before use.
        if (keepAliveBackgroundDivider != null) {
            ViewUtil.setEnabled(keepAliveBackgroundDivider, backgroundKeepAliveGranted);
        }

        if (awaitingPermissionResult) {
            awaitingPermissionResult = false;
            if (!backgroundKeepAliveGranted) {
                ToastUtil.show(activity, R.string.succeed);
            }
        }


    }

    public void updateQueueSummary() {
        String queueText;
        // Stored 0 shows the all-songs text and any other value the search-result text. The dialog
        // below stores the tapped position, 0 or 1.
        if (MusicPreferences.getInstance().getQueueForSearching() == 0) {
            queueText = activity.getString(R.string.queue_all_songs);
        } else {
            queueText = activity.getString(R.string.queue_search_result);
        }
        queueForSearching.setSummeryOn(queueText);
    }

    public void updateShakeLevelSummary() {

        float shakeLevel = MusicPreferences.getInstance().getShakeLevel();

        // Maps the stored float to a whole-number label: 0.0 gives 1, 0.5 gives (int) 8.5 = 8, and
        // 1.0 gives 16.
        int level = (int) (shakeLevel * 15.0F + 1.0F);
        // this. is needed because the local float shadows the field of the same name.
        this.shakeLevel.setSummeryOn(String.valueOf(level));
    }

    private void showKeepAlivePermissionDialog() {
        DialogHelper.Builder b = DialogStyles.createDialog(activity);
        b.title = activity.getString(R.string.avoid_stop_title);
        b.message = activity.getString(R.string.avoid_stop_content);
        b.positiveText = activity.getString(R.string.grant_permission);
        b.negativeText = activity.getString(R.string.cancel);
        b.positiveListener = (dialog, which) -> {
            DialogUtils.dismissDialog();
            // Uses request code 12. If the settings page cannot be opened, a failure toast is the
            // only feedback.
            if (!AppPermissionUtils.requestPermissionSettings(activity, 12)) {
                ToastUtil.show(activity, R.string.open_permission_failed);
            }
        };
        DialogHelper.show(activity, b);
    }

    private void showQueueDialog() {
        List<String> dataList = new ArrayList<>(2);
        dataList.add(activity.getString(R.string.queue_all_songs));
        dataList.add(activity.getString(R.string.queue_search_result));

        BaseDialog.Builder b = DialogStyles.createListDialog(activity);
        b.title = activity.getString(R.string.queue_for_searching);
        b.items = dataList;
        b.checkedItem = MusicPreferences.getInstance().getQueueForSearching();
        b.itemClickListener = (parent, view, position, id) -> {
            DialogUtils.dismissDialog();
            MusicPreferences.getInstance().setInt("queue_for_searching", position);
            updateQueueSummary();
        };
        BaseDialog.show(activity, b);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // Turning Bluetooth lyrics off is immediate, while turning them on goes through the
            // confirmation dialog.
            if (bluetoothLyric.isSelected()) {
                bluetoothLyric.setSelected(false);
                BluetoothLyricController.getInstance().setEnabled(false);
            } else {
                showBluetoothLyricDialog();
            }
        } else if (v.getId() == R.id.preference_keep_alive_background) {

            // Any tap on the row hides the dot for good by storing false.
            MusicPreferences.getInstance().setBoolean("show_keep_alive_dot", false);
            ViewUtil.setHidden(keepAliveBackground.getTipsView(), true);

            // If keep-alive is already granted, the tap only shows a toast; otherwise the dialog
            // leads to the permission settings.
            if (AppPermissionUtils.isBackgroundKeepAliveGranted(activity)) {
                ToastUtil.show(activity, R.string.succeed);
            } else {
                showKeepAlivePermissionDialog();
            }
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeForwardBackwardDialog();
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            // Turning auto-start off needs no permission check.
            if (bluetoothAutoStart.isSelected()) {
                bluetoothAutoStart.setSelected(false);
            } else {
                if (BuildUtil.isAndroid12OrLater()) {
                    if (!PermissionUtils.hasPermissions(activity, bluetoothPermissions)) {
                        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
                        builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                        // The request uses code 11 and the method returns before the refresh,
                        // leaving the row unselected; nothing in this method selects it after a
                        // grant.
                        PermissionUtils.request(new PermissionRequest.Builder(activity, 11, bluetoothPermissions)
                                .setDialogBuilder(builder)
                                .build());
                        return;
                    }
                }
                bluetoothAutoStart.setSelected(true);
            }
            // HeadsetPlugController is refreshed after either state change this branch completes.
            HeadsetPlugController.getInstance().refresh();
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
        }
    }
}
