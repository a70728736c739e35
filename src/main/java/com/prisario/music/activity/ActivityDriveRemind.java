/*
 * Shows a drive-mode warning with two rounded buttons. Cancel behaves like the back key. Confirm
 * turns the drive-warning preference off, closes this screen and opens ActivityDriveMode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.core.MusicPreferences;

import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView cancelView = (TextView) view.findViewById(R.id.drive_warning_cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.drive_warning_confirm);
        int theme = ThemeManager.getInstance().getTheme().getThemeColor();
        // One pixel radius is passed to both drawables, so the cancel outline and the confirm fill
        // get matching corners.
        int radius = DensityUtils.dpToPx(this, 100.0f);
        ViewUtil.setBackground(cancelView, DrawableFactory.createStrokeStateDrawable(radius, DensityUtils.dpToPx(this, 2.0f), -1711276033, 872415231));
        ViewUtil.setBackground(confirmView, DrawableFactory.createFillStateDrawable(theme, 872415231, radius));
        cancelView.setTextColor(-1711276033);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                return;
            case R.id.drive_warning_confirm:
                // Only the confirm path clears the flag. Cancel leaves the preference as it was.
                MusicPreferences.getInstance().setDriveWarning(false);
                // Finishing before starting drive mode keeps this screen off the back stack, so
                // back from drive mode does not return here.
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                return;
            default:
                return;
        }
    }
}
