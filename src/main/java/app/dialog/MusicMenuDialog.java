/*
 * Bottom grid menu of actions for one song: play, add to playlist, open its album or artist,
 * remove, ringtone, share and delete. createItems builds the entries, and onItemClicked dispatches
 * on each entry's text resource. The title row opens MusicDetailDialog for the same song. The song
 * arrives in the arguments, and readArguments stores it in music.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;
import app.core.AppUtils;

import dialog.BaseBottomGridDialog;
import dialog.BaseBottomRecyclerDialog.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import action.DialogBinding;

import executor.BackgroundExecutor;
import data.MusicManager;

public class MusicMenuDialog extends BaseBottomGridDialog {
    /**
     * Set by readArguments; every action and the title use it.
     */
    private Music music;

    public static MusicMenuDialog newInstance(Music music) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List createItems() {
        // The entry order here is the grid order. onItemClicked identifies entries by their text
        // resource, so each string must be unique.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        items.add(MenuItem2.create(R.string.album, R.drawable.ic_menu_album));
        items.add(MenuItem2.create(R.string.artist, R.drawable.ic_menu_artist));
        items.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        items.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return items;
    }

    @Override
    protected void onItemClicked(MenuItem2 item) {
        // The menu closes first, so every action runs after it is gone.
        dismiss();
        if (item.getTextRes() == R.string.operation_play) {
            AudioController.getInstance().setMusicAndPlay(null, music, 5);
        } else if (item.getTextRes() == R.string.add_to) {
            ActivityPlaylistSelect.startWithMusic(activity, music);
        } else if (item.getTextRes() == R.string.album) {
            // The set lookup runs on BackgroundExecutor, and the activity is started back on the
            // UI thread. The album uses type -5 with the album name; the artist branch below uses
            // -4 with the artist name.
            BackgroundExecutor.execute(() -> {
                MusicSet musicSet = MusicManager.getInstance().getMusicSet(-5, music.getAlbum());
                activity.runOnUiThread(() -> ActivityAlbumMusic.startWithOptions(activity, musicSet, false, false));
            });
        } else if (item.getTextRes() == R.string.artist) {
            BackgroundExecutor.execute(() -> {
                MusicSet musicSet = MusicManager.getInstance().getMusicSet(-4, music.getArtist());
                activity.runOnUiThread(() -> ActivityAlbumMusic.startWithOptions(activity, musicSet, false, false));
            });
        } else if (item.getTextRes() == R.string.remove) {
            AudioController.getInstance().removeMusic(music);
        } else if (item.getTextRes() == R.string.dlg_ringtone_2) {
            // Ringtone and delete each open a CommonDialog carrying the song in a DialogBinding,
            // with codes 6 and 1 respectively.
            CommonDialog.newInstanceWithBinding(6,
                    new DialogBinding().withMusic(music)).show(F(), null);
        } else if (item.getTextRes() == R.string.dlg_share_music) {
            AppUtils.shareMusic(activity, music);
        } else if (item.getTextRes() == R.string.delete) {
            CommonDialog.newInstanceWithBinding(1, new DialogBinding().withMusic(music)).show(F(), null);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    protected void onBindTitle(View titleView, TextView title, ImageView menu) {
        title.setText(music.getTitle());
        menu.setImageResource(R.drawable.ic_menu_song_detail);
        menu.setVisibility(View.VISIBLE);
        // The title and the menu icon share this one listener, which closes the menu and opens the
        // detail dialog for the song.
        View.OnClickListener listener = v -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(F(), null);
        };
        title.setOnClickListener(listener);
        menu.setOnClickListener(listener);
    }
}
