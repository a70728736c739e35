/*
 * Handles the replay-gain settings: a mode row whose summary names the stored mode, and a preamp
 * row that opens ReplayGainPreampDialog. Picking a mode in the list dialog saves the position
 * under replay_gain_mode. It then pushes the mode to the player through AudioController and
 * rewrites the summary.
 */
package app.settings;

import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.DialogStyles;
import app.core.MusicPreferences;
import app.dialog.ReplayGainPreampDialog;

import effect.AudioEqualizer;

import dialog.BaseDialog;
import dialog.DialogUtils;

public class ReplayGainPreference extends PreferenceController implements View.OnClickListener {


    private final PreferenceItemView replayGainModeItem;

    public ReplayGainPreference(BaseActivity activity) {
        super(activity);
        replayGainModeItem = activity.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        updateSummary();
    }

    private void updateSummary() {
        // 0 is none, 1 is track and 2 is album; any other stored value falls back to the none
        // label.
        int type = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
        int resId = R.string.replay_gain_none;
        if (type == 1) {
            resId = R.string.replay_gain_track;
        } else if (type == 2) {
            resId = R.string.replay_gain_album;
        }
        replayGainModeItem.setSummeryOn(activity.getString(resId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_replay_gain_mode) {
            List<String> strings = new ArrayList<>(2);
            strings.add(activity.getString(R.string.replay_gain_none));
            strings.add(activity.getString(R.string.replay_gain_track));
            // Items are added in stored-value order, so the clicked position is the mode to save.
            strings.add(activity.getString(R.string.replay_gain_album));
            BaseDialog.Builder builder = DialogStyles.createListDialog(activity);
            builder.title = activity.getString(R.string.replay_gain_mode);
            builder.items = strings;
            builder.selectedIndex = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
            builder.checkIcon = R.drawable.vector_single_check_selector;
            builder.onItemClickListener = (parent, view, position, id) -> {
                // Dismisses first, then saves, applies and refreshes; position 2 stores 2 and
                // shows the album summary.
                DialogUtils.dismiss();
                MusicPreferences.getInstance().putInt("replay_gain_mode", position);
                AudioController.getInstance()
                    .setPlayerCallback(audio -> ((AudioEqualizer) audio).setReplayGainMode(position), false);
                updateSummary();
            };
            BaseDialog.show(activity, builder);
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }


}
