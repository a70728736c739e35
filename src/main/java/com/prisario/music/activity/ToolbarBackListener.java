package com.prisario.music.activity;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's navigation button: does what the back key does.
 */
public class ToolbarBackListener implements View.OnClickListener {
    private final Activity activity;

    public ToolbarBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Goes through onBackPressed, so screens that override Back handle the arrow the same way.
        activity.onBackPressed();
    }
}
