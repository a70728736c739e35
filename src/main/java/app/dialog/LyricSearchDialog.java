/*
 * Shows the track's title with three buttons. Each button closes the dialog and starts the
 * matching lyric screen with the track, and the web search also gets the title as its query. The
 * track travels as a parcelable argument and is read back when the view is built.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import dialog.BaseBottomDialog;

/**
 * The ways to get a lyric for a track: search the web, pick a lyric file, or write it.
 */
public class LyricSearchDialog extends BaseBottomDialog implements View.OnClickListener {
    private Music music;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // music is set only here, so onClick depends on the content view having been created
        // first.
        music = getArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_lyric_search, null);
        ((TextView) view.findViewById(R.id.lyric_search_title)).setText(music.getTitle());
        view.findViewById(R.id.lyric_search_web).setOnClickListener(this);
        view.findViewById(R.id.lyric_search_file).setOnClickListener(this);
        view.findViewById(R.id.lyric_search_edit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the next screen opens; a click on any other view only closes
        // it.
        dismiss();
        if (v.getId() == R.id.lyric_search_web) {
            ActivityLrcNetSearch.start(activity, music, music.getTitle());
        } else if (v.getId() == R.id.lyric_search_file) {
            ActivityLyricList.start(activity, music);
        } else if (v.getId() == R.id.lyric_search_edit) {
            ActivityLyricEdit.start(activity, music);
        }
    }
}
