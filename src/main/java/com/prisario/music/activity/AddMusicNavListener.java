package com.prisario.music.activity;

import android.view.View;

/**
 * The toolbar's back arrow of the add-music screen.
 */
class AddMusicNavListener implements View.OnClickListener {
    private final ActivityAddMusic activity;

    AddMusicNavListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
