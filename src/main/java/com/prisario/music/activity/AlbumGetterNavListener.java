package com.prisario.music.activity;

import android.view.View;

/**
 * The cover search screen's back arrow.
 */
class AlbumGetterNavListener implements View.OnClickListener {
    private final ActivityAlbumGetter activity;

    AlbumGetterNavListener(ActivityAlbumGetter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
