/*
 * Keeps two lists for the add-music screen: allMusics holds the songs of the chosen source, and
 * musics holds the ones the keyword lets through. setMusics replaces allMusics, and filter
 * rebuilds musics. Each filter run also updates the activity's empty view, index bar and selection
 * state, so those must exist on the activity before the first call. Rows read the activity's
 * excludedMusics and selectedMusics on every bind, and a row click changes selectedMusics.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.audio.IntentUtils;
import image.ImageLoader;
import theme.ThemeManager;
import ui.adapter.BaseRecyclerAdapter;

/**
 * The songs of the add-music screen. musics holds the songs the search keyword lets through; a
 * tap picks a song or drops it, while songs already in the set (excluded) stay checked.
 */
class AddMusicAdapter extends BaseRecyclerAdapter {
    private final ActivityAddMusic activity;
    private final LayoutInflater inflater;
    /**
     * Every song of the current source, unfiltered; filter reads only from here.
     */
    private final List allMusics = new ArrayList();
    final List musics = new ArrayList();
    /**
     * A placeholder source until setMusics gives the real one; it is passed to the index
     * controller.
     */
    private MusicSet source = new MusicSet(-1);
    /**
     * Empty at first, so the first setMusics shows every song.
     */
    private String keyword = "";

    AddMusicAdapter(ActivityAddMusic activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    /**
     * Shows the songs of source, filtered by the current keyword.
     */
    void setMusics(MusicSet source, List list) {
        this.source = source;
        allMusics.clear();
        allMusics.addAll(list);
        filter(keyword);
    }

    /**
     * Keeps the songs whose title or artist holds the lower-case keyword; "" keeps all.
     */
    void filter(String key) {
        keyword = key;
        musics.clear();
        for (Object item : allMusics) {
            Music music = (Music) item;
            // The key is compared as given against lower-cased text, so it must already be lower
            // case: "bea" finds "The Beatles", but "Bea" finds nothing.
            if (key.isEmpty() || contains(music.getTitle(), key) || contains(music.getArtist(), key)) {
                musics.add(music);
            }
        }
        notifyDataSetChanged();
        if (musics.isEmpty()) {
            activity.emptyView.showEmpty();
        } else {
            activity.emptyView.showList();
        }
        // The index is rebuilt from the visible songs only, and the selection state is recomputed
        // after each filter.
        activity.indexController.updateIndex(source, musics);
        activity.updateSelectionState();
    }

    private static boolean contains(String text, String key) {
        // A missing title or artist never matches.
        return text != null && text.toLowerCase().contains(key);
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind((Music) musics.get(position));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView albumView;
        final TextView titleView;
        final TextView artistView;
        final ImageView selectView;
        Music music;

        Holder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_image);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            selectView = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(Music music) {
            this.music = music;
            int color = ThemeManager.getInstance().getTheme().getThemeColor();
            ImageLoader.loadMusic(albumView, music, 1);
            // The keyword is highlighted in the theme colour inside the title and artist.
            titleView.setText(IntentUtils.highlight(music.getTitle(), keyword, color));
            artistView.setText(IntentUtils.highlight(music.getArtist(), keyword, color));
            // Songs already in the set are shown checked, faded and disabled.
            boolean excluded = activity.excludedMusics.contains(music);
            itemView.setEnabled(!excluded);
            selectView.setAlpha(excluded ? 0.2f : 1f);
            selectView.setSelected(excluded || activity.selectedMusics.contains(music));
        }

        @Override
        public void onClick(View v) {
            // Songs already in the set can't be toggled.
            if (activity.excludedMusics.contains(music)) {
                return;
            }
            // remove returns false when the song wasn't picked, so one tap adds it and the next
            // tap drops it.
            if (!activity.selectedMusics.remove(music)) {
                activity.selectedMusics.add(music);
            }
            selectView.setSelected(activity.selectedMusics.contains(music));
            activity.updateSelectionState();
        }
    }
}
