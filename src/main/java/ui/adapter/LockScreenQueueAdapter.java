/*
 * Binds the play queue shown on the lock screen. Each row numbers a track, shows its artist, and
 * marks whether it is the current track and a favourite. setMusicList swaps the whole list, while
 * updateCurrent stores the new track and sends an "updateState" payload so rows refresh only their
 * highlight and favourite icon. Row, remove and favourite taps all reach one ListItemClickListener
 * with the track and its position.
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

import java.util.List;

import app.audio.AudioController;
import app.audio.IntentUtils;
import theme.ThemeManager;
import app.util.ActivityLauncher;
import util.ColorUtil;
import util.DensityUtils;
import util.ListUtils;
import util.ScreenUtil;
import listener.ListItemClickListener;

// 锁屏队列适配器
public class LockScreenQueueAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List musicList;
    private Music currentMusic;
    private ListItemClickListener listener;

    public LockScreenQueueAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.inflater = layoutInflater;
        this.currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void updateCurrent(Music music) {
        this.currentMusic = music;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.musicList);
    }

    public void setMusicList(List list) {
        this.musicList = list;
        notifyDataSetChanged();
    }

    public void setListener(ListItemClickListener listItemClickListener) {
        this.listener = listItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index, List payloads) {
        // A state-only refresh skips rebuilding the numbered title; any other payload takes the
        // full bind through the base class.
        if (payloads.contains("updateState")) {
            ((QueueViewHolder) viewHolder).updateState();
        } else {
            super.onBindViewHolder(viewHolder, index, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false);
        return new QueueViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        Music music = (Music) musicList.get(index);
        ((QueueViewHolder) viewHolder).bind(music);
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Music music;
        private ImageView favoriteView;
        private ImageView removeView;
        private TextView titleView;
        private TextView artistView;

        public QueueViewHolder(View itemView) {
            super(itemView);
            this.favoriteView = (ImageView) itemView.findViewById(R.id.music_item_favorite);
            this.removeView = (ImageView) itemView.findViewById(R.id.music_item_remove);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            this.removeView.setOnClickListener(this);
            this.favoriteView.setOnClickListener(this);
            // The title is capped at 0.66 of the width left after 128dp. On a 1080px screen at
            // density 3 that is (1080 - 384) × 0.66 = 459.36, truncated to 459px.
            this.titleView.setMaxWidth((int) (((float) (ScreenUtil.getScreenWidth(itemView.getContext()) - DensityUtils.dp2px(itemView.getContext(), 128.0f))) * 0.66f));
            // Text colours are built from the theme colour once per holder, so rows created before
            // a theme change keep the old colour.
            int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            titleView.setTextColor(ColorUtil.createSelectedColors(-1, themeColor));
            artistView.setTextColor(ColorUtil.createSelectedColors(-1275068417, themeColor));
        }

        void bind(Music music) {
            this.music = music;
            StringBuilder titleBuilder = new StringBuilder();
            // Right-to-left layouts put the number after the title and the dash after the artist,
            // so the third row reads "Song. 3" and "Artist - " instead of "3. Song" and " -
            // Artist". Numbers are 1-based, taken from the adapter position at bind time.
            if (ActivityLauncher.isRtl(context)) {
                titleBuilder.append(music.getTitle()).append(". ").append(getAdapterPosition() + 1);
                this.titleView.setText(titleBuilder.toString());
                this.artistView.setText(music.getArtist() + " - ");
            } else {
                titleBuilder.append(getAdapterPosition() + 1).append(". ").append(music.getTitle());
                this.titleView.setText(titleBuilder.toString());
                this.artistView.setText(" - " + music.getArtist());
            }
            updateState();
        }

        void updateState() {
            // The text highlight follows the current track and the favourite icon follows
            // Music.isFavorite, so updateCurrent's payload redraws both.
            boolean isPlaying = IntentUtils.isSameMusic(currentMusic, music);
            this.titleView.setSelected(isPlaying);
            this.artistView.setSelected(isPlaying);
            this.favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View view) {
            // The row and both icons share this handler. The listener tells them apart by the view
            // passed and also receives the current adapter position.
            if (listener != null) {
                listener.onItemClick(music, view, getAdapterPosition());
            }
        }
    }
}
