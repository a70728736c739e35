/*
 * Feeds a grid of four fixed shortcut cards: favorites, recently added, recently played and most
 * played. Each card is a MusicSet built by MusicSetHelper with its own background drawable.
 * getView creates one holder per cell and stores it as the cell's tag under R.id.selected_view.
 * The collect and count methods read that tag back from whichever cells the GridView currently
 * shows. Song counts live in each MusicSet, so visible cells show new counts after a refresh, and
 * off-screen cells pick them up when next bound. Tapping a card opens its song list; tapping its
 * menu button plays the whole set.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.core.MusicSetHelper;

import util.MainThread;
import util.ToastUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

public class HeaderGridAdapter extends BaseAdapter {
    /**
     * Holds exactly four HeaderItem entries in the fixed order favorite, recent add, recent play,
     * most played; refreshCounts depends on indexes 2 and 3.
     */
    private final List items;
    private BaseActivity activity;

    public HeaderGridAdapter(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList(4);
        items.add(new HeaderItem(MusicSetHelper.createFavoriteSet(activity), R.drawable.bg_favorite));
        items.add(new HeaderItem(MusicSetHelper.createRecentAddSet(activity), R.drawable.bg_recent_add));
        items.add(new HeaderItem(MusicSetHelper.createRecentPlaySet(activity), R.drawable.bg_recent_play));
        items.add(new HeaderItem(MusicSetHelper.createMostPlayedSet(activity), R.drawable.bg_most_play));
    }

    /**
     * Returns the name TextView of each holder found among the grid's current child views. Cells
     * that are not laid out are skipped, so the result may hold fewer than four entries.
     */
    public List collectChecked(GridView gridView) {
        List results = new ArrayList();
        for (int i = 0, count = gridView.getChildCount(); i < count; i++) {
            View child = gridView.getChildAt(i);
            Object tag = child.getTag(R.id.selected_view);
            if (tag instanceof HeaderItemHolder) {
                results.add(((HeaderItemHolder) tag).nameView);
            }
        }
        return results;
    }

    @Override
    public HeaderItem getItem(int position) {
        return ((HeaderItem) items.get(position));
    }

    /**
     * Applies counts by index, counts[0] to favorites through counts[3] to most played. Nothing
     * happens unless exactly four counts are given: a length-3 array changes neither the data nor
     * the display.
     */
    public void updateCounts(GridView gridView, int[] counts) {
        if (counts.length == items.size()) {
            for (int i = 0; i < items.size(); i++) {
                ((HeaderItem) items.get(i)).setPosition(counts[i]);
            }
            for (int i = 0, count = gridView.getChildCount(); i < count; i++) {
                View child = gridView.getChildAt(i);
                Object tag = child.getTag(R.id.selected_view);
                if (tag instanceof HeaderItemHolder) {
                    ((HeaderItemHolder) tag).refreshCount();
                }
            }
        }
    }

    /**
     * Updates only the recent play and most played counts, leaving the first two untouched, then
     * redraws the count text of every visible cell.
     */
    public void refreshCounts(GridView gridView, int playCnt, int mostCount) {
        ((HeaderItem) items.get(2)).setPosition(playCnt);
        ((HeaderItem) items.get(3)).setPosition(mostCount);
        for (int count = gridView.getChildCount(), i = 0; i < count; i++) {
            View child = gridView.getChildAt(i);
            Object tag = child.getTag(R.id.selected_view);
            if (tag instanceof HeaderItemHolder) {
                ((HeaderItemHolder) tag).refreshCount();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderItemHolder holder;
        View view = convertView;
        // A recycled view already carries its holder in the tag, so only a fresh inflation creates
        // one; bind then swaps in the item for this position.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.fragment_playlist_header_item, null);
            holder = new HeaderItemHolder(view);
            view.setTag(R.id.selected_view, holder);
        } else {
            holder = (HeaderItemHolder) view.getTag(R.id.selected_view);
        }
        holder.bind(getItem(position));
        return view;
    }

    private static class HeaderItem {
        private final MusicSet musicSet;
        private final int iconRes;

        public HeaderItem(MusicSet musicSet, int iconRes) {
            this.musicSet = musicSet;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getSongCount() {
            return musicSet.getSongCount();
        }

        public MusicSet getMusicSet() {
            return musicSet;
        }

        public String getTitle() {
            return musicSet.getTitle();
        }

        /**
         * Writes the MusicSet's song count, which getSongCount and the holder's count text read
         * back.
         */
        public void setPosition(int position) {
            musicSet.setSongCount(position);
        }
    }

    /**
     * An inner class, so its clicks can reach the adapter's activity for toasts and navigation.
     */
    public class HeaderItemHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final View root;
        private final ImageView menuButton;
        private final TextView countView;
        private final TextView nameView;
        private HeaderItem item;

        public HeaderItemHolder(View root) {
            this.root = root;
            imageView = ((ImageView) root.findViewById(R.id.playlist_header_item_image));
            menuButton = ((ImageView) root.findViewById(R.id.playlist_header_item_menu));
            nameView = ((TextView) root.findViewById(R.id.playlist_header_item_name));
            countView = ((TextView) root.findViewById(R.id.playlist_header_item_count));
            root.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        public void bind(HeaderItem item) {
            this.item = item;
            imageView.setImageResource(item.getIconRes());
            nameView.setText(item.getTitle());
            countView.setText(String.valueOf(item.getSongCount()));
        }

        /**
         * Reads the count again from the bound item without rebinding image or title. It relies on
         * bind having run first, since item is null before then.
         */
        public void refreshCount() {
            countView.setText(String.valueOf(item.getSongCount()));
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                // The set's songs are loaded off the main thread. The result is then checked, and
                // playback started, back on the main thread.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List list = MusicManager.getInstance().getMusics(item.getMusicSet());
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set shows a toast instead of starting playback;
                                // otherwise the whole list plays from index 0.
                                if (list.isEmpty()) {
                                    ToastUtil.showToast(activity, R.string.list_is_empty);
                                } else {
                                    AudioController.getInstance().setMusicWithMode(list, 0, 1);
                                }
                            }
                        });
                    }
                });
            } else {
                // Any other click, which means the card itself, opens the set's song list.
                ActivityPlaylistMusic.startWithOptions(activity, item.getMusicSet(), false, false);
            }
        }
    }
}
