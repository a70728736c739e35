/*
 * Offers to restore, or else delete, a music entry passed as a parcelable argument, titled with
 * the last segment of its path. When the entry's status is not 1, both delete and restore are
 * shown; when it is 1, the delete button is hidden. Restore runs on the background executor and
 * either marks the music itself with status 1 or updates the status of a set built from its parent
 * folder, then tells the player that the play list changed. Delete closes this dialog and opens a
 * CommonDialog in mode 1 bound to the music and the current music set.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.audio.AudioController;
import app.core.MusicSetHelper;
import skin.Theme;

import util.DensityUtils;
import util.DrawableFactory;
import util.MusicPathUtil;
import util.ViewUtil;

import action.DialogBinding;

import data.MusicManager;

import executor.BackgroundExecutor;

import dialog.BaseThemeDialog;

public class DirectoryRestoreDialog extends BaseThemeDialog implements View.OnClickListener {
    /**
     * Assigned from the "Music" argument in onCreateView; restoreMusic and showDeleteDialog both
     * read it afterwards.
     */
    private Music music;

    // Set once delete or restore was chosen so the action runs only once
    private boolean actionTaken;

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDeleteDialog() {
        // Mode 1 is given both the music and the set that MusicSetHelper reports as current for
        // the host activity.
        CommonDialog.newInstanceWithBinding(1,
                new DialogBinding().setMusic(music).setMusicSet(MusicSetHelper.getCurrentMusicSet(activity))).show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    private void restoreMusic() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The same status test as onCreateView picks the branch, so restore does what the
                // message shown to the user described.
                if (music.getStatus() != 1) {
                    music.setStatus(1);
                    music.setStatusTime(0L);
                    MusicManager.getInstance().updateMusicStatus(music, 0);
                } else {
                    // This set carries only an id and the parent folder path of the music, and it
                    // is passed to updateMusicSetStatus with false.
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setPath(MusicPathUtil.getParentPath(music.getPath()));
                    MusicManager.getInstance().updateMusicSetStatus(musicSet, false);
                }
                // Runs after either branch, so the player is notified whichever update was made.
                AudioController.getInstance().notifyPlayListChanged();
            }
        });
    }

    @Override
    public boolean interpretTag(Theme theme, Object object, View view) {
        int color;
        if ("directoryButton".equals(object)) {
            // The 48dp value is converted to pixels for the current screen density before it is
            // passed to the drawable factory.
            int height = DensityUtils.dp2px(view.getContext(), 48.f);
            ViewUtil.setBackground(view, DrawableFactory.createRoundedDrawable(theme.getAccentColor(), 0x22ffffff, height));
            return true;
        } else if ("dialogClose".equals(object)) {
            // The close icon's tint depends on whether the theme reports a light dialog
            // background.
            if (theme.isDialogBackgroundLight()) {
                color = 0x80000000;
            } else {
                color = 0x80ffffff;
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            ViewUtil.setBackground(view, DrawableFactory.createStateDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.interpretTag(theme, object, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_directory_delete) {
            // The flag keeps a second quick tap, arriving before the dismissal completes, from
            // opening the delete dialog or starting a restore twice.
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                showDeleteDialog();
            }
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                restoreMusic();
            }
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String parent;
        music = getArguments().getParcelable("Music");
        View contentView = inflater.inflate(R.layout.dialog_directory_restore, null);
        TextView dialogTitle = contentView.findViewById(R.id.dialog_title);
        // Only the last path segment is shown; for example, "/music/rock/a.mp3" gives the title
        // "a.mp3".
        parent = new File(music.getPath()).getName();
        dialogTitle.setText(parent);
        TextView messageText = contentView.findViewById(R.id.dialog_message);
        // The delete button gets its listener only in this branch; in the other branch it is
        // hidden, so onClick's delete case cannot be reached.
        if (music.getStatus() != 1) {
            messageText.setText(R.string.directory_delete_tip);
            contentView.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            messageText.setText(R.string.directory_hidden_tip);
            contentView.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_close).setOnClickListener(this);
        return contentView;
    }
}
