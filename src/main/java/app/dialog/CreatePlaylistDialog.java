/*
 * Reads the name from the input. Off the main thread it compares that name with every existing set
 * name, creates the playlist and may add the given track. Back on the main thread it closes and
 * dispatches a PlaylistChangedEvent. The musicId travels in the fragment arguments, so it is kept
 * if the dialog is recreated.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eliferun.music.R;
import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;
import app.event.PlaylistChangedEvent;
import data.MusicManager;
import dialog.BaseBottomDialog;
import executor.BackgroundExecutor;
import util.MainThread;
import util.TextInputUtil;
import util.ToastUtil;

/**
 * Asks for the name of a new playlist and makes it. A name already used by a playlist is refused.
 */
public class CreatePlaylistDialog extends BaseBottomDialog implements View.OnClickListener {
    private EditText nameInput;

    /**
     * @param musicId a track to put into the new playlist, 0 for none
     */
    public static CreatePlaylistDialog newInstance(int musicId) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putInt("musicId", musicId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_playlist, container, false);
        nameInput = view.findViewById(R.id.dialog_input);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
            return;
        }
        final String name = TextInputUtil.getText(nameInput, true);
        // An empty name keeps the dialog open and shows an error toast.
        if (name.isEmpty()) {
            ToastUtil.show(activity, R.string.input_error);
            return;
        }
        // Missing arguments count as no track, the same as 0.
        final int musicId = getArguments() == null ? 0 : getArguments().getInt("musicId");
        BackgroundExecutor.execute(() -> {
            // The duplicate check compares against getMusicSets(true) with equals, so it is
            // case-sensitive: "Rock" is refused when "Rock" exists, but "rock" passes.
            for (MusicSet set : MusicManager.getInstance().getMusicSets(true)) {
                if (name.equals(set.getName())) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
            }
            MusicSet set = MusicManager.getInstance().createPlaylist(name);
            // Only a positive id adds a track; 0 or a negative id leaves the new playlist empty.
            if (musicId > 0) {
                MusicManager.getInstance().addToSet(musicId, set.getId());
            }
            // Dismissal and the event are posted to the main thread. dismissAllowingStateLoss is
            // used because the activity may have saved its state while the background work ran.
            MainThread.getInstance().post(() -> {
                dismissAllowingStateLoss();
                AudioController.getInstance().dispatchEvent(new PlaylistChangedEvent());
            });
        });
    }
}
