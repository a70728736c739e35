/*
 * Answers the add item by opening CreatePlaylistDialog and watching the dialog's own lifecycle, so
 * that the activity's reloadMusics runs when the dialog goes away.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.eliferun.music.R;

import app.dialog.CreatePlaylistDialog;

/**
 * The new-playlist action of the add-to-playlist screen; the list is loaded again once the
 * dialog is closed.
 */
class AddToPlaylistMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlaylistMenuListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_add) {
            // Other items are left unhandled.
            return false;
        }
        CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(0);
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // ON_DESTROY arrives whether or not a playlist was made, so the list is reloaded
            // either way; the reload is skipped once the activity itself is destroyed.
            if (event == Lifecycle.Event.ON_DESTROY && !activity.isDestroyed()) {
                activity.reloadMusics();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);
        return true;
    }
}
