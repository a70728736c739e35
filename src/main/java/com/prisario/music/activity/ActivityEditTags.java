/*
 * Edits either one track or one artist, album or genre set, depending on which extra start or open
 * put in the intent. checkParams reads both extras. initView fills the fields from whichever is
 * present and, for a set, hides every field but the set's own. save checks the input, writes on a
 * background thread and calls onSaved on the main thread. The music and musicSet fields are read
 * by initView, getSetEdit and save, which assume musicSet is present whenever music is not.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.audio.AudioController;
import data.MusicManager;
import executor.BackgroundExecutor;
import util.MusicUtil;
import util.StatusBarUtil;
import util.TextInputUtil;
import util.ToastUtil;

/**
 * Edits a track's title, artist, album, genre and year, or the name of an artist, album or genre
 * set for all its tracks. The new values are stored in the library only; the files' own tags
 * are not written, so a new scan brings the file's tags back.
 */
public class ActivityEditTags extends BaseActivity {
    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private EditText yearEdit;

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    /**
     * For an artist (-4), album (-5) or genre (-8) set: only the set's own field is edited.
     */
    public static void open(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("set", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected boolean checkParams(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        // Returns true only when the intent holds neither a track nor a set; start and open each
        // put just one of them.
        return music == null && musicSet == null;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.edit_tags);
        toolbar.inflateMenu(R.menu.menu_edit_tags);
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        titleEdit = rootView.findViewById(R.id.music_edit_name);
        artistEdit = rootView.findViewById(R.id.music_edit_artist);
        albumEdit = rootView.findViewById(R.id.music_edit_album);
        genreEdit = rootView.findViewById(R.id.music_edit_genre);
        yearEdit = rootView.findViewById(R.id.music_edit_year);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
            genreEdit.setText(music.getGenre());
            // A year of 0 or less shows as an empty field, and save turns an empty field back into
            // 0.
            yearEdit.setText(music.getYear() > 0 ? String.valueOf(music.getYear()) : "");
        } else {
            EditText setEdit = getSetEdit();
            setEdit.setText(musicSet.getName());
            for (EditText edit : new EditText[]{titleEdit, artistEdit, albumEdit, genreEdit, yearEdit}) {
                ((View) edit.getParent()).setVisibility(edit == setEdit ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The field a set is named by.
     */
    private EditText getSetEdit() {
        if (musicSet.getId() == MusicSet.ARTIST) {
            return artistEdit;
        }
        // Any set that is neither the artist set nor the album set is treated as a genre set, here
        // and in save.
        return musicSet.getId() == MusicSet.ALBUM ? albumEdit : genreEdit;
    }

    /**
     * An empty title (or set name) or a year that is not a number is refused.
     */
    private void save() {
        if (music != null) {
            String title = TextInputUtil.getText(titleEdit, true);
            String yearText = TextInputUtil.getText(yearEdit, true);
            // An empty year means 0, and text that does not parse gets -1 and is refused. Example:
            // "" saves 0, "1998" saves 1998, and "abc" or "-5" shows the input error.
            int year = yearText.isEmpty() ? 0 : MusicUtil.parseInt(yearText, -1);
            if (title.isEmpty() || year < 0) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            music.setTitle(title);
            music.setArtist(TextInputUtil.getText(artistEdit, true));
            music.setAlbum(TextInputUtil.getText(albumEdit, true));
            music.setGenre(TextInputUtil.getText(genreEdit, true));
            music.setYear(year);
            // The library is updated before the player, and onSaved runs only after both, back on
            // the main thread.
            BackgroundExecutor.execute(() -> {
                MusicManager.getInstance().updateMusicTags(music);
                AudioController.getInstance().updateMusic(music);
                runOnUiThread(this::onSaved);
            });
        } else {
            String name = TextInputUtil.getText(getSetEdit(), true);
            if (name.isEmpty()) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            BackgroundExecutor.execute(() -> {
                // Each track of the set gets the new name and is written on its own; the player is
                // told once, with the whole list, after the loop.
                List<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
                for (Music item : musics) {
                    // The same choice of field as getSetEdit, so the name that was edited is the
                    // one written.
                    if (musicSet.getId() == MusicSet.ARTIST) {
                        item.setArtist(name);
                    } else if (musicSet.getId() == MusicSet.ALBUM) {
                        item.setAlbum(name);
                    } else {
                        item.setGenre(name);
                    }
                    MusicManager.getInstance().updateMusicTags(item);
                }
                AudioController.getInstance().updateMusics(musics);
                runOnUiThread(this::onSaved);
            });
        }
    }

    private void onSaved() {
        ToastUtil.show(this, R.string.succeed);
        // Runs for both a track and a set, after the player has been updated and just before the
        // screen closes.
        AudioController.getInstance().notifyPlayListChanged();
        finish();
    }
}
