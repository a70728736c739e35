/*
 * Builds six grid entries for one track. A tap closes the menu and branches on the entry's text
 * resource: album and artist open that set's screen after a background lookup, ringtone and delete
 * open a CommonDialog, artwork opens the artwork manager, and share hands off to AppUtils. The
 * track is read from the arguments in readArguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import action.DialogBinding;
import app.core.AppUtils;
import data.MusicManager;
import dialog.BaseBottomGridDialog;
import dialog.BaseBottomRecyclerDialog.MenuItem2;
import executor.BackgroundExecutor;

/**
 * Grid menu of the player screen for the playing track; adding to a playlist, the speed and the
 * sleep timer have their own buttons there. The title and detail icon open its details.
 */
public class MusicMenuDialog3 extends BaseBottomGridDialog {
    private Music music;

    public static MusicMenuDialog3 newInstance(Music music) {
        MusicMenuDialog3 dialog = new MusicMenuDialog3();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    protected List<MenuItem2> createItems() {
        // Items are told apart by their text resource.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.album, R.drawable.ic_menu_album));
        items.add(MenuItem2.create(R.string.artist, R.drawable.ic_menu_artist));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        items.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return items;
    }

    @Override
    protected void onItemClicked(MenuItem2 item) {
        // Every branch starts with the menu closed, and follow-up dialogs are shown through
        // getHostFragmentManager rather than through this dismissed dialog.
        dismiss();
        int text = item.getTextRes();
        if (text == R.string.album || text == R.string.artist) {
            // -5 is the album set, -4 the artist set; looked up off the main thread.
            boolean album = text == R.string.album;
            BackgroundExecutor.execute(() -> {
                // The result comes back on the UI thread through the activity, which must be a
                // BMusicActivity, and opens with both start options false.
                MusicSet musicSet = MusicManager.getInstance().getMusicSet(album ? -5 : -4, album ? music.getAlbum() : music.getArtist());
                ((BMusicActivity) activity).runOnUiThread(() -> ActivityAlbumMusic.startWithOptions(activity, musicSet, false, false));
            });
        } else if (text == R.string.dlg_ringtone_2) {
            // Opens CommonDialog in mode 6 with this track bound through DialogBinding; delete
            // below uses mode 1 in the same way.
            CommonDialog.newInstanceWithBinding(6, new DialogBinding().setMusic(music)).show(getHostFragmentManager(), null);
        } else if (text == R.string.dlg_manage_artwork) {
            // ArtworkRequest.forMusic points the artwork manager at this track's own artwork.
            ManageArtworkDialog.newInstance(ArtworkRequest.forMusic(music)).show(getHostFragmentManager(), null);
        } else if (text == R.string.dlg_share_music) {
            AppUtils.shareMusic(activity, music);
        } else if (text == R.string.delete) {
            CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusic(music)).show(getHostFragmentManager(), null);
        }
    }

    @Override
    protected void onBindTitle(View titleView, TextView title, ImageView menu) {
        title.setText(music.getTitle());
        menu.setImageResource(R.drawable.ic_menu_song_detail);
        menu.setVisibility(View.VISIBLE);
        // One listener serves both the title and the icon; it dismisses the menu, then shows
        // MusicDetailDialog on the host fragment manager.
        View.OnClickListener listener = v -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
        };
        title.setOnClickListener(listener);
        menu.setOnClickListener(listener);
    }
}
