package com.prisario.music.activity;

import android.content.DialogInterface;

/**
 * Cancelling the waiting dialog of the cover search closes the screen.
 */
class AlbumProgressListener implements DialogInterface.OnCancelListener {
    private final ActivityAlbumGetter activity;

    AlbumProgressListener(ActivityAlbumGetter activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without the search there is nothing to show, so cancelling leaves the screen.
        activity.finish();
    }
}
