/*
 * Lists the contents of one directory, with subfolders and audio files as two row kinds chosen by
 * DirectoryItem.isDirectory. setItems replaces the whole list. refreshDescriptions and
 * setCurrentMusic instead send the payloads "updateDes" and "updateState", so only folder counts
 * or the play indicator are redrawn, without rebinding covers. The current track is held in the
 * adapter and read by music rows to decide whether to show the play-state view. Clicks on folder
 * rows, music rows and the music menu all go to one DirectoryClickListener.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import java.util.List;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.MusicSetHelper;
import app.directory.DirectoryClickListener;
import app.directory.DirectoryItem;
import app.directory.DirectoryMusicItem;
import app.directory.DirectorySetItem;
import image.ImageLoader;
import app.image.ImageOptions;
import theme.ThemeManager;
import util.ListUtils;
import util.MusicUtil;
import util.ViewUtil;

/**
 *目录页面适配器，显示当前目录下的子目录及音乐
 */
public class DirectoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private DirectoryClickListener listener;
    /**
     * The list from setItems is kept by reference, not copied, so the caller's later changes
     * appear after the next notify.
     */
    private List items;
    /**
     * This is seeded from AudioController in the constructor, so the first bind already marks the
     * playing track.
     */
    private Music currentMusic;

    public DirectoryAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.inflater = layoutInflater;
        this.currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void refreshDescriptions() {
        // updateArtist shows counts only for sets whose isLoaded is true, so calling this after
        // loading fills the counts in on every folder row.
        notifyItemRangeChanged(0, getItemCount(), "updateDes");
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        // Every row gets the "updateState" payload, but only music rows react to it, by toggling
        // the play indicator.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.items);
    }

    @Override
    public int getItemViewType(int index) {
        // Folders are type 0 and music files type 1, and onCreateViewHolder and both
        // onBindViewHolder methods depend on these two values matching.
        DirectoryItem item = (DirectoryItem) this.items.get(index);
        if (!item.isDirectory()) {
            return 1;
        }
        return 0;
    }

    public void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public void setListener(DirectoryClickListener directoryClickListener) {
        this.listener = directoryClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // A payload bind updates one part of a row and skips the full bind, and a payload that
        // does not fit the row's type leaves the row untouched. An empty or unrecognised payload
        // list falls through to the full bind via the base class.
        if (payloads.contains("updateState")) {
            int viewType = viewHolder.getItemViewType();
            if (viewType == 1) {
                DirectoryMusicViewHolder musicViewHolder = (DirectoryMusicViewHolder) viewHolder;
                musicViewHolder.updateState();
            }
        } else if (payloads.contains("updateDes")) {
            int viewType = viewHolder.getItemViewType();
            if (viewType == 0) {
                DirectorySetViewHolder setViewHolder = (DirectorySetViewHolder) viewHolder;
                setViewHolder.updateArtist();
            }
        } else super.onBindViewHolder(viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = this.inflater.inflate(R.layout.activity_directory_set_item, parent, false);
            return new DirectorySetViewHolder(itemView);
        } else {
            View musicView = this.inflater.inflate(R.layout.activity_directory_music_item, parent, false);
            return new DirectoryMusicViewHolder(musicView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DirectoryItem item = (DirectoryItem) this.items.get(position);
        if (item.isDirectory()) {
            DirectorySetViewHolder setViewHolder = (DirectorySetViewHolder) viewHolder;
            setViewHolder.bind((DirectorySetItem) item);
        } else {
            DirectoryMusicViewHolder musicViewHolder = (DirectoryMusicViewHolder) viewHolder;
            musicViewHolder.bind((DirectoryMusicItem) item);
        }
    }

    private class DirectorySetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private DirectorySetItem set;
        private TextView titleView;
        private TextView artistView;

        public DirectorySetViewHolder(View itemView) {
            super(itemView);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * A folder row binds its name, then the count line, then the icon. An icon resource of 0
         * means the item has none, so the shared default folder cover is used.
         */
        void bind(DirectorySetItem directorySetItem) {
            this.set = directorySetItem;
            this.titleView.setText(directorySetItem.getName());
            updateArtist();
            int cover = directorySetItem.getIconRes();
            if (cover == 0) {
                cover = ImageOptions.getDefaultFolderCover();
            }
            ImageLoader.loadResource(this.albumView, cover);
        }

        public void updateArtist() {
            // Counts appear only once the set reports isLoaded. Until then the line is blanked, so
            // a recycled row does not keep another folder's count.
            if (this.set.isLoaded()) {
                this.artistView.setText(MusicSetHelper.formatFolderCount(this.set));
            } else {
                this.artistView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.set, v);
            }
        }
    }

    private class DirectoryMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private ImageView menuView;
        private DirectoryMusicItem item;
        private TextView titleView;
        private PlayStateView playState;
        private TextView artistView;

        public DirectoryMusicViewHolder(View itemView) {
            super(itemView);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.playState = (PlayStateView) itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            this.menuView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(DirectoryMusicItem directoryMusicItem) {
            this.item = directoryMusicItem;
            this.titleView.setText(directoryMusicItem.getName());
            // The second line of a music row shows the file size, formatted for the view's
            // context, in the artist slot.
            this.artistView.setText(IntentUtils.formatSize(this.artistView.getContext(), directoryMusicItem.getMusic().getSize()));
            updateState();
            ImageLoader.loadMusicCover(this.albumView, directoryMusicItem.getMusic(), 3);
        }

        void updateState() {
            // The play-state view is visible only when MusicUtil.isSameMusic judges currentMusic
            // to be this row's track.
            ViewUtil.setHidden(this.playState, !MusicUtil.isSameMusic(currentMusic, this.item.getMusic()));
        }

        @Override
        public void onClick(View v) {
            // The row and its menu icon share this handler, and the view passed along lets the
            // listener tell which one was tapped.
            if (listener != null) {
                listener.onItemClick(this.item, v);
            }
        }
    }
}
