package com.prisario.base.activity;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Base of the centered dialogs: the window is 85% of the shorter screen side wide, so it keeps
 * its width when the screen turns, and as high as its content.
 */
public abstract class BaseDialog<T extends BActivity> extends BaseDialogFragment<T> {

    @Override
    protected int getDialogWidth(Configuration configuration) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // With a 1080 x 1920 screen the width is 1080 * 0.85 = 918 px in either orientation.
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
    }
}
