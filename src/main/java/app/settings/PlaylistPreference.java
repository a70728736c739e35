/*
 * Manages the playlist settings rows for where added tracks go (top or end) and for the track
 * limit. The add-position row opens a single-choice list, saves the item index directly as the
 * preference, then refreshes the row's tips. The track-limit row opens PlaylistLimitDialog, and
 * its tips refresh whenever a TrackLimit.ChangedEvent reaches onEvent.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import app.core.DialogStyles;
import app.core.MusicPreferences;
import app.dialog.PlaylistLimitDialog;

import playlist.TrackLimit;

import util.NetworkUtils;

import dialog.BaseDialog;
import dialog.DialogUtils;

public class PlaylistPreference extends PreferenceController implements View.OnClickListener {

    private PreferenceItemView addPositionItem;
    private PreferenceItemView trackLimitItem;

    public PlaylistPreference(BaseActivity activity) {
        super(activity);
        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        updateAddPositionTips();
        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // Reuses the event path to set the initial track-limit tips.
        onEvent(new TrackLimit.ChangedEvent());
    }

    private void updateAddPositionTips() {
        // A stored 0 means top and 1 means end; any other value leaves the tips unchanged.
        switch (MusicPreferences.getInstance().getPlaylistAddPosition()) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    private void showAddPositionDialog() {
        // List order must match the stored values, because the clicked position is saved as it is.
        List<String> strings = new ArrayList<>(2);
        strings.add(activity.getString(R.string.add_music_position_top));
        strings.add(activity.getString(R.string.add_music_position_end));
        BaseDialog.Builder builder = DialogStyles.createListDialog(activity);
        builder.items = strings;
        // Pre-checks the current choice in the dialog.
        builder.selectedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        builder.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss();
                MusicPreferences.getInstance().setPlaylistAddPosition(position);
                updateAddPositionTips();
            }
        };

        BaseDialog.show(activity, builder);
    }

    @Override
    public void onEvent(Object message) {
        // Base handling runs first, then this row's tips refresh for TrackLimit.ChangedEvent
        // messages.
        super.onEvent(message);
        if (message instanceof TrackLimit.ChangedEvent) {
            trackLimitItem.setTips(TrackLimit.getSummary(activity));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            PlaylistLimitDialog.create().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            // The dialog opens unless the click repeats one just made.
            if (NetworkUtils.isAvailable()) {
                showAddPositionDialog();
            }
        }
    }
}
