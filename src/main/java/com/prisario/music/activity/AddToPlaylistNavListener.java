package com.prisario.music.activity;

import android.view.View;

/**
 * The toolbar's back arrow of the add-to-playlist screen.
 */
class AddToPlaylistNavListener implements View.OnClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlaylistNavListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
