/*
 * Draws the rows of HiddenListAdapter's items: a hidden folder as a folder icon with its name,
 * path and track count, a hidden track as a music icon with its title and path. Each row's button
 * unhides its item through MusicManager on a background executor and then asks the player to
 * announce that the lists changed; the rows here are not changed directly.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;

import app.audio.AudioController;
import app.core.MusicSetHelper;
import data.MusicManager;
import executor.BackgroundExecutor;
import theme.ThemeManager;
import util.MusicPathUtil;

/**
 * Rows of hidden folders and tracks; the button of a row shows it in the library again.
 */
public class HiddenFolderAdapter extends HiddenListAdapter {
    private final BaseActivity activity;

    public HiddenFolderAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.activity_hidden_folders_item, parent, false);
        // The theme is applied once, when the row view is made, not on each bind.
        ThemeManager.getInstance().applyTheme(itemView);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(items.get(position));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView extraView;
        /**
         * Kept because the button's listener is set once in the constructor while recycling binds
         * other items to this holder.
         */
        private Object item;

        Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_artist);
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(Object item) {
            this.item = item;
            // Anything that is not a MusicSet is cast to Music.
            if (item instanceof MusicSet) {
                MusicSet set = (MusicSet) item;
                iconView.setImageResource(R.drawable.folder_cover);
                titleView.setText(MusicPathUtil.getFileName(set.getPath()));
                // The extra line joins the full path and the formatted count with two spaces.
                extraView.setText(set.getPath() + "  " + MusicSetHelper.formatTrackCount(set.getCount()));
            } else {
                Music music = (Music) item;
                iconView.setImageResource(R.drawable.vector_default_music);
                titleView.setText(music.getTitle());
                extraView.setText(music.getPath());
            }
        }

        /**
         * Shows the folder or track again, then every screen reloads its lists.
         */
        @Override
        public void onClick(View v) {
            // Copied into a local so the background work unhides the item that was clicked, even
            // if the holder is rebound meanwhile.
            final Object shown = item;
            BackgroundExecutor.execute(() -> {
                if (shown instanceof MusicSet) {
                    // The hide calls take lists, so the single item is wrapped; false shows it
                    // again.
                    MusicManager.getInstance().hideMusicSets(Collections.singletonList((MusicSet) shown), false);
                } else {
                    MusicManager.getInstance().hideMusics(Collections.singletonList(shown), false);
                }
                // Called on the background thread, after the change is stored.
                AudioController.getInstance().notifyPlayListChanged();
            });
        }
    }
}
