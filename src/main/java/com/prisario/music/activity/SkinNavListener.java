package com.prisario.music.activity;

import android.view.View;

/**
 * The skin screen's back arrow.
 */
class SkinNavListener implements View.OnClickListener {
    private final SkinActivity activity;

    SkinNavListener(SkinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
