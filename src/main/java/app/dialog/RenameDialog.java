/*
 * Fills the input with the current name, capped at 50 characters, and checks the new name on OK.
 * In the background it compares the name with every set from getMusicSets(true) and renames the
 * playlist. Then on the main thread it hides the keyboard, closes, and dispatches a
 * MusicSetChangeEvent with the old and new set, followed by a playlist-change notice.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;
import app.event.MusicSetChangeEvent;
import data.MusicManager;
import dialog.BaseThemeDialog;
import executor.BackgroundExecutor;
import util.KeyboardUtils;
import util.MainThread;
import util.TextInputUtil;
import util.ToastUtil;

/**
 * Asks for a new name of a playlist and renames it (mode 1, the only one the menus use). An empty name, or the name of
 * another playlist, is refused with a toast and the dialog stays open.
 */
public class RenameDialog extends BaseThemeDialog implements View.OnClickListener {
    private MusicSet musicSet;
    private EditText input;

    public static RenameDialog newInstance(MusicSet musicSet, int mode) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        musicSet = getArguments().getParcelable("set");
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.rename);
        input = view.findViewById(R.id.rename_edit_text);
        TextInputUtil.setMaxLength(input, 50);
        input.setText(musicSet.getName());
        // Puts the cursor after the filled-in name, so typing continues it.
        input.setSelection(input.getText().length());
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
        final String name = TextInputUtil.getText(input, true);
        if (name.isEmpty()) {
            ToastUtil.show(activity, R.string.input_error);
            return;
        }
        // An unchanged name closes the dialog without touching storage. This check runs before the
        // duplicate check, which would otherwise match the playlist itself and refuse the name.
        if (name.equals(musicSet.getName())) {
            dismiss();
            return;
        }
        BackgroundExecutor.execute(() -> {
            for (MusicSet set : MusicManager.getInstance().getMusicSets(true)) {
                if (name.equals(set.getName())) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
            }
            MusicManager.getInstance().renamePlaylist(musicSet, name);
            // A new MusicSet keeps the id and track count but takes the new name; for example, set
            // 7 "Mix" renamed to "Gym" sends old (7, "Mix") and new (7, "Gym").
            MusicSet renamed = new MusicSet(musicSet.getId(), name, musicSet.getMusicCount());
            MainThread.getInstance().post(() -> {
                // The keyboard is hidden before dismissal. dismissAllowingStateLoss is used
                // because the activity may have saved its state while the background work ran.
                KeyboardUtils.hideKeyboard(input, activity);
                dismissAllowingStateLoss();
                AudioController.getInstance().dispatchEvent(new MusicSetChangeEvent(musicSet, renamed));
                AudioController.getInstance().notifyPlayListChanged();
            });
        });
    }
}
