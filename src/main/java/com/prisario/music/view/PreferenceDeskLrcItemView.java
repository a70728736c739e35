package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.eliferun.music.R;

import overlay.LyricOverlayManager;
import permission.FloatWindowPermission;
import rom.PermissionHelper;

/**
 * The desktop lyric switch of the settings. Turning it on without the permission to draw over
 * other apps asks for it first (request code 20); refresh() shows the real state.
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (isSelected()) {
                LyricOverlayManager.getInstance().setEnabled(false);
            } else if (FloatWindowPermission.hasPermission(getContext())) {
                LyricOverlayManager.getInstance().setEnabled(true);
            } else {
                // The cast needs the view to sit in an Activity. The permission result comes back
                // under request code 20.
                PermissionHelper.showRationale((Activity) getContext(),
                        getContext().getString(R.string.float_window_permission_tip), 20);
            }
            // Reads the real state back, so a switch whose permission is still being asked for
            // stays off.
            refresh();
        });
    }

    public void refresh() {
        setSelected(LyricOverlayManager.getInstance().isEnabled(getContext()));
    }
}
