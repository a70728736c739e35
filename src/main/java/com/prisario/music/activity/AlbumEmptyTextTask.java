package com.prisario.music.activity;

import android.view.View;
import android.widget.TextView;

import com.eliferun.music.R;
import com.lb.library.progress.LoadingDialog;

import java.util.List;

/**
 * Runs the cover search off the main thread, then closes the waiting dialog and shows the found
 * pictures, or the empty text when there are none (or the search failed).
 */
class AlbumEmptyTextTask extends Thread {
    private final ActivityAlbumGetter activity;
    private final TextView emptyView;

    AlbumEmptyTextTask(ActivityAlbumGetter activity, TextView emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
    }

    @Override
    public void run() {
        // Runs on this thread, off the main one.
        List list = activity.fetchAlbumList(activity.albumData.artist, activity.albumData.album, activity.createAlbumProvider());
        activity.runOnUiThread(() -> {
            // Dismissed before the destroyed check, so the dialog never outlives the search.
            LoadingDialog.dismiss();
            if (activity.isDestroyed()) {
                return;
            }
            // A null result counts as finding nothing.
            if (list == null || list.isEmpty()) {
                emptyView.setText(R.string.album_search_empty);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                // A new adapter for each result, kept on the screen for later lookups.
                activity.sourceAdapter = new AlbumSourceAdapter(activity.getLayoutInflater(), list);
                activity.gridView.setAdapter(activity.sourceAdapter);
            }
        });
    }
}
