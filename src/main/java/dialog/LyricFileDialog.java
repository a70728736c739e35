/*
 * Bottom sheet for one lyric file: newInstance puts the LyricFile in the fragment arguments,
 * createContentView reads it back and wires the rename and delete rows to onClick. onClick closes
 * the sheet first, then either deletes the file or opens a rename dialog built with DialogHelper.
 * After a successful delete or rename, LyricLoader.renameMusicsAsync moves the tracks bound to the
 * old path, and its callback calls reload on the host activity.
 */
package dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import java.io.File;

import app.core.DialogStyles;
import app.lyric.LyricLoader;
import util.TextInputUtil;
import util.ToastUtil;

/**
 * Rename or delete a lyric file of a lyric list. The tracks bound to the file follow it (to the
 * new path, or to no lyric), then the list of the screen is read again.
 */
public class LyricFileDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Set only in createContentView, so onClick and the rename dialog rely on the view having been
     * created.
     */
    private LyricFile lyricFile;

    /**
     * Passing the file through the arguments Bundle keeps it across fragment recreation; the key
     * must match the one read in createContentView.
     */
    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle args = new Bundle();
        args.putParcelable("lyric_file", lyricFile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lyricFile = getArguments().getParcelable("lyric_file");
        View view = inflater.inflate(R.layout.dialog_lyric_file, null);
        ((TextView) view.findViewById(R.id.lyric_file_title)).setText(lyricFile.getName());
        view.findViewById(R.id.lyric_file_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_file_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.lyric_file_rename) {
            showRenameDialog();
        } else if (v.getId() == R.id.lyric_file_delete) {
            // File.delete returns false instead of throwing, and tracks are unbound only when it
            // succeeds.
            if (new File(lyricFile.getPath()).delete()) {
                ToastUtil.show(activity, R.string.delete_success);
                // A null new path unbinds the tracks from the deleted file.
                LyricLoader.renameMusicsAsync(lyricFile.getPath(), null, () -> reload(activity));
            } else {
                ToastUtil.show(activity, R.string.failed);
            }
        }
    }

    /** Asks the new name without its ".lrc"; a name in use is refused. */
    private void showRenameDialog() {
        // Captured here because the positive listener runs after this sheet has been dismissed.
        final android.app.Activity host = activity;
        final File file = new File(lyricFile.getPath());
        String name = file.getName();
        final EditText input = new EditText(host);
        // For example "Song.LRC" shows as "Song", while "Song.txt" is shown whole and would be
        // saved as "Song.txt.lrc".
        input.setText(name.toLowerCase().endsWith(".lrc") ? name.substring(0, name.length() - 4) : name);
        DialogHelper.Builder builder = DialogStyles.createDialog(host);
        builder.title = host.getString(R.string.rename);
        builder.customView = input;
        builder.inputType = InputType.TYPE_CLASS_TEXT;
        builder.positiveText = host.getString(R.string.confirm);
        builder.negativeText = host.getString(R.string.cancel);
        // DialogHelper leaves closing to this listener, and the builder is the key it registered
        // under in DialogUtils.
        builder.positiveListener = (d, which) -> {
            DialogUtils.dismiss(host, builder);
            String newName = TextInputUtil.getText(input, true);
            File target = new File(file.getParentFile(), newName + ".lrc");
            if (newName.isEmpty()) {
                ToastUtil.show(host, R.string.equalizer_edit_input_error);
            } else if (target.exists()) {
                ToastUtil.show(host, R.string.name_exist);
            } else if (file.renameTo(target)) {
                LyricLoader.renameMusicsAsync(file.getAbsolutePath(), target.getAbsolutePath(), () -> reload(host));
            } else {
                ToastUtil.show(host, R.string.failed);
            }
        };
        DialogHelper.show(host, builder);
    }

    /**
     * Only the two lyric screens have a list to read again; any other host is left as it is.
     */
    private static void reload(android.app.Activity host) {
        if (host instanceof ActivityLrcBrowser) {
            ((ActivityLrcBrowser) host).reload();
        } else if (host instanceof ActivityLyricList) {
            ((ActivityLyricList) host).reload();
        }
    }
}
