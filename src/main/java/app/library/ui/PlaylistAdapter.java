/*
 * Shows a RecyclerView of playlists under one fixed header view at adapter position 0, so playlist
 * i sits at adapter position i + 1. Drag sorting calls onItemMove, which swaps two playlists and
 * renumbers every playlist's position. It then saves the new order on a background thread. Each
 * playlist row shows its cover, title and track count. A tap on the row opens the playlist screen,
 * and its menu button can open a set menu.
 */
package app.library.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.MusicSetHelper;

import app.dialog.SetMenuDialog;

import drag.DragSortListener;
import drag.DragViewHolder;
import drag.RecyclerAdapter;

import image.ImageLoader;
import app.image.ImageOptions;

import util.ListUtils;
import util.NetworkUtils;

import executor.BackgroundExecutor;
import data.MusicManager;

public class PlaylistAdapter extends RecyclerView.Adapter implements DragSortListener {
    private BaseActivity activity;
    /**
     * Set by setItems and returned by getItems, so onItemMove reorders the same list object the
     * caller passed in.
     */
    private List items;
    private LayoutInflater inflater;
    private View headerView;

    public PlaylistAdapter(BaseActivity activity, View header) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        headerView = header;
    }

    @Override
    public void onItemMove(int position, int toPosition) {
        // Turns adapter positions into list indexes by removing the header offset. A drag to or
        // from the header becomes index -1, which the check below rejects.
        position--;
        toPosition--;
        if (ListUtils.isIndexInvalid(items, position) || ListUtils.isIndexInvalid(items, toPosition)) {
            return;
        }
        Collections.swap(items, position, toPosition);
        // Positions are renumbered from 1 on a copy of the list that holds the same MusicSet
        // objects. The background save therefore works on a fixed order even if the adapter list
        // changes afterwards. Swapping A and B in [A, B, C] gives B 1, A 2 and C 3.
        List musics = new ArrayList(items);
        for (int i = 0; i < musics.size(); i++) {
            ((MusicSet) musics.get(i)).setPosition(i + 1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().saveOrder(musics);
            }
        });
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the playlist count for the header row, so an empty list still shows the
        // header.
        return ListUtils.size(items) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at position 0; every other position is type 2, a playlist row.
        if (position == 0) {
            return 0x01;
        }
        return 0x02;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is supplied ready-made and has nothing to bind.
        if (holder.getItemViewType() == 1) {
            return;
        }
        PlaylistItemHolder itemHolder = (PlaylistItemHolder) holder;
        MusicSet set = (MusicSet) items.get(position - 1);
        itemHolder.musicSet = set;
        ImageLoader.display(itemHolder.albumView, set, ImageOptions.create(2, false));
        itemHolder.titleView.setText(set.getTitle());
        itemHolder.artistView.setText(MusicSetHelper.formatTrackCount(set.getSongCount()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int item) {
        if (item == 0x01) {
            // The same header view instance is handed out each time this type is created, so only
            // one header holder may exist at a time.
            return new PlaylistHeaderHolder(headerView);
        }
        return new PlaylistItemHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
    }

    private class PlaylistHeaderHolder extends RecyclerAdapter.BaseViewHolder {
        public PlaylistHeaderHolder(View headerView) {
            super(headerView);
        }
    }

    private class PlaylistItemHolder extends RecyclerAdapter.BaseViewHolder implements DragViewHolder, View.OnClickListener {
        MusicSet musicSet;
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        View menuView;

        public PlaylistItemHolder(View itemView) {
            super(itemView);
            albumView = ((ImageView) itemView.findViewById(R.id.music_item_album));
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = ((TextView) itemView.findViewById(R.id.music_item_title));
            artistView = ((TextView) itemView.findViewById(R.id.music_item_artist));
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            // Restores full opacity when a drag ends; onItemSelected dims the row to 0.8 while it
            // is being dragged.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // The set menu opens unless the tap repeats one just made.
                if (NetworkUtils.isNetworkAvailable()) {
                    // The set menu is shown only when NetworkUtils reports an available network;
                    // otherwise the menu tap does nothing.
                    SetMenuDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
                }
            } else {
                ActivityPlaylistMusic.startWithOptions(activity, musicSet, false, false);
            }
        }
    }
}
