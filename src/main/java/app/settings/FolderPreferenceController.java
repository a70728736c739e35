/*
 * Relays the two folder switches to AudioController as events. Showing hidden folders dispatches a
 * HiddenFoldersEvent, and the directory switch dispatches a MusicDataChangeEvent; each carries the
 * new checked state, and the controller itself keeps no state.
 */
package app.settings;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import event.HiddenFoldersEvent;
import app.event.MusicDataChangeEvent;

public class FolderPreferenceController extends PreferenceController
        implements PreferenceItemView.OnPreferenceChangedListener {

    public FolderPreferenceController(BaseActivity activity) {
        super(activity);

        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders))
                .setOnPreferenceChangedListener(this);

        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory))
                .setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        // One listener serves both switches, so the view id decides which event is sent.
        if (item.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().dispatchEvent(new HiddenFoldersEvent(isChecked));
        } else if (item.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().dispatchEvent(new MusicDataChangeEvent(isChecked));
        }
    }
}
