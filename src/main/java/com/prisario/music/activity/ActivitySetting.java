/*
 * Hosts the settings screen. It builds a toolbar menu and creates a PreferenceGroup that does the
 * preference work, then forwards theme changes, events and the destroy, restart and resume
 * callbacks to it. Events pass through onEvent, which on each RefreshEvent also shows or hides the
 * app-wall menu item and the hot-app preference. Permission request code 11 is checked against the
 * Bluetooth permissions from PlaybackPreferenceController: a full grant posts a
 * PermissionGrantedEvent, and anything short of that shows an ask-again dialog. The scroll
 * position is saved as a fraction of the content height and restored after layout.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.permission.PermissionDialog;

import event.PermissionGrantedEvent;
import event.RefreshEvent;

import java.util.List;

import permission.PermissionUtil;

import skin.Theme;

import app.settings.PlaybackPreferenceController;
import app.settings.PreferenceGroup;

import util.StatusBarUtil;

import config.ItemHeightUtil;

import dialog.DialogHelper;

import app.core.DialogStyles;

public class ActivitySetting extends BaseActivity {
    private MenuItem appWallItem;
    /**
     * Created in initView; the null checks in the callbacks below cover calls that arrive before
     * that.
     */
    private PreferenceGroup settingHelper;
    private ScrollView scrollView;

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Request code 11 is the Bluetooth permission request. A denial shows a dialog asking
        // again, built with the same request code.
        if (requestCode == 11) {
            DialogHelper.Builder builder = DialogStyles.createDialog(ActivitySetting.this);
            builder.message = getString(R.string.permission_bluetooth_connect_ask_again);
            new PermissionDialog.Builder(ActivitySetting.this).setDialogParams(builder).setRequestCode(requestCode).build().show();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.addStatusBarPadding(view.findViewById(R.id.action_bar_margin_top));
        Toolbar actionBar = findViewById(R.id.setting_tb);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.inflateMenu(R.menu.menu_activity_setting_gift);
        appWallItem = actionBar.getMenu().findItem(R.id.menu_appwall);
        settingHelper = new PreferenceGroup(this);

        scrollView = findViewById(R.id.setting_scroll_view);

        if (savedInstanceState != null) {
            // Restore the scroll position saved as a fraction of the content height
            float percent = savedInstanceState.getFloat("scrollPercent", 0);
            // Posted so the heights are read after layout; before layout both read zero.
            scrollView.post(() -> {
                int scrollViewHeight = scrollView.getHeight();
                int contentHeight = scrollView.getChildAt(0).getHeight();
                // Inverse of onSaveInstanceState. With content 2800 and view 800, a saved 0.5
                // gives 1400 - 800 = 600, the scrollY that was saved.
                int targetScrollY = (int) (contentHeight * percent - scrollViewHeight);
                scrollView.scrollTo(0, targetScrollY);
            });
        }
        // Runs the RefreshEvent branch once, so the app-wall item and the hot-app preference match
        // ItemHeightUtil.showAppWall from the start.
        onEvent(new RefreshEvent());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (settingHelper != null) {
            settingHelper.onThemeChanged(theme);
        }
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        // Every event reaches the PreferenceGroup first, including the PermissionGrantedEvent
        // posted from the permission callbacks below.
        if (settingHelper != null) {
            settingHelper.onEvent(message);
        }

        if (message instanceof RefreshEvent) {
            if (appWallItem != null) {
                appWallItem.setVisible(ItemHeightUtil.showAppWall);
            }
            // The hot-app preference is only ever hidden here. A later RefreshEvent with
            // showAppWall true does not show it again.
            if (!ItemHeightUtil.showAppWall) {
                findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 11 counts as a grant only when every Bluetooth permission is now
        // held; otherwise nothing happens here.
        if (requestCode == 11) {
            if (PermissionUtil.hasPermissions(this, PlaybackPreferenceController.bluetoothPermissions)) {
                PermissionGrantedEvent btEvent = new PermissionGrantedEvent();
                onEvent(btEvent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingHelper != null) {
            settingHelper.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (settingHelper != null) {
            settingHelper.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingHelper != null) {
            settingHelper.onResume();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int viewHeight = scrollView.getHeight();
            // Saves the bottom edge of the visible area, not the top, as a fraction. For example,
            // scrollY 600 plus height 800 over 2800 of content saves 0.5.
            int scrollPosition = scrollY + viewHeight;
            int contentHeight = scrollView.getChildAt(0).getHeight();
            // Skips saving when the content has no height, which avoids dividing by zero; restore
            // then reads the default 0.
            if (contentHeight > 0) {
                float percent = (scrollPosition) / (float) contentHeight;
                outState.putFloat("scrollPercent", percent);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 11) {
            // The callback's list may cover only part of the set, so all Bluetooth permissions are
            // checked again. Any that are still missing are handled as a denial, which shows the
            // ask-again dialog.
            if (PermissionUtil.hasPermissions(this, PlaybackPreferenceController.bluetoothPermissions)) {
                PermissionGrantedEvent btEvent = new PermissionGrantedEvent();
                onEvent(btEvent);
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }


}
