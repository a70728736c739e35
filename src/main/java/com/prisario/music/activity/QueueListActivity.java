/*
 * Shows the player's current queue as a reorderable list, with the playing track highlighted and a
 * position counter in the toolbar. refreshList loads the queue from AudioController into
 * QueueAdapter, and onMusicUpdate moves the highlight when the track changes. Drags start from a
 * row's handle in QueueViewHolder.onTouch, go through ItemTouchHelper to QueueAdapter.onItemMove,
 * and end in onDragEnd. The adapter's list and the controller's queue must stay in the same order,
 * so each swap is applied to both. The shared orderChanged flag tells onDragEnd whether any swap
 * happened during the drag.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.IntentUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;
import app.library.ui.RecyclerEmptyModel;
import app.core.ToolbarUtils;

import event.MusicChangedEvent;

import java.util.Collections;
import java.util.List;

import util.NetworkUtils;
import util.StatusBarUtil;
import util.ToastUtil;

import recycler.BaseAdapter;
import drag.DragCallback;
import drag.DragSortListener;
import drag.DragViewHolder;

import theme.ThemeManager;

import action.DialogBinding;

public class QueueListActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private String title;
    private RecyclerView recyclerView;
    private RecyclerLocationView locationView;
    private RecyclerEmptyModel emptyView;
    /**
     * Set by onItemMove when a drag swaps rows, and cleared by onDragEnd so that only a drag that
     * moved something sends the change out.
     */
    private boolean orderChanged;
    private QueueAdapter adapter;
    private ItemTouchHelper dragHelper;
    /**
     * Redraws the whole list, retrying every 100 ms while the RecyclerView is computing layout,
     * because notifying the adapter during layout is refused.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                // Drops any retry already queued so that at most one copy of this runnable is
                // pending.
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };

    /**
     * Turns the controller's zero-based index into a one-based counter capped at the queue size.
     * For example, index 2 in a queue of 5 gives "( 3/5 )", and index 0 in an empty queue gives
     * min(1, 0), so "( 0/0 )".
     */
    private void updateTitle() {
        int count = AudioController.getInstance().getQueueSize();
        int position = AudioController.getInstance().getCurrentIndex();
        // The location view gets the raw zero-based index, before the +1 below.
        locationView.setPosition(position);
        position = Math.min(position + 1, count);
        toolbar.setTitle(title + " ( " + position + "/" + count + " )");
    }

    @Override
    public void onMusicUpdate(Music music) {
        // A null track leaves the highlight and title as they are.
        if (music != null) {
            adapter.setPlayingPosition(AudioController.getInstance().getCurrentIndex());
            updateTitle();
        }
    }

    @Override
    public void refreshList() {
        // Replacing the queue also resets the highlight to the controller's current index. The
        // empty view and location view are then toggled from the new count.
        adapter.setQueue(AudioController.getInstance().getPlayList(false));
        int count = adapter.getItemCount();
        locationView.setAllowShown(count > 0);
        if (count == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.showList();
        }
        updateTitle();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // The order matters: the adapter and locationView must exist before refreshList runs,
        // because refreshList and updateTitle use both.
        title = getResources().getString(R.string.playing_queue);
        StatusBarUtil.setStatusBarSpace(root.findViewById(R.id.action_bar_margin_top));
        toolbar = findViewById(R.id.now_playing_tb);
        toolbar.setNavigationOnClickListener(v -> QueueListActivity.this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_queue);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.enableTitleAutoSize(toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = new RecyclerEmptyModel(recyclerView, root.findViewById(R.id.layout_list_empty));
        adapter = new QueueAdapter(getLayoutInflater());
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Drag sorting is switched on here, and the ItemTouchHelper is kept in dragHelper so the
        // row handles can start drags by hand.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setDragEnabled(true);
        dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(recyclerView);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.attachRecyclerView(recyclerView);
        refreshList();
        // Offset 0 puts the playing row at the top of the screen on first open.
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Reloads the queue after any returning activity, whatever the request or result code. The
        // title and empty view are not updated here.
        adapter.setQueue(AudioController.getInstance().getPlayList(false));
    }

    @Override
    protected void onDestroy() {
        // initViews may not have run before destruction, so the location view can be null here.
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Clearing an empty queue is refused with a toast before the confirmation dialog is built.
        if (id == R.id.clear_playing_queue) {
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(this, R.string.list_is_empty);
                return false;
            }
            CommonDialog.newInstanceWithBinding(4, new DialogBinding().setMusicSet(new MusicSet(-9))).show(getSupportFragmentManager(), null);
        } else if (id == R.id.add_song_to) {
            if (AudioController.getInstance().isCurrentInvalid()) {
                ToastUtil.show(this, R.string.music_unsupported);
                return false;
            }
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(this, R.string.list_is_empty);
                return false;
            }
            // The playlist picker opens unless the tap repeats one just made.
            if (NetworkUtils.isNetworkAvailable()) {
                // When the network is available, the whole current queue goes to the playlist
                // picker; otherwise the tap does nothing.
                ActivityPlaylistSelect.startWithMusics(this, AudioController.getInstance().getPlayList(false), 0);
            }
        }
        // Every branch returns false, including the handled ones.
        return false;
    }

    /**
     * Keeps its own playingPosition so rows can be highlighted without asking the controller on
     * each bind. This value is adjusted locally while dragging.
     */
    private class QueueAdapter extends BaseAdapter implements DragSortListener {
        private final LayoutInflater inflater;
        private List musicList;
        private int playingPosition;
        private final int playingTitleColor, playingArtistColor;
        private final int titleColor, artistColor;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            playingTitleColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
            // 178 of 255 alpha makes the artist line about 70% opaque in the theme's primary
            // color.
            playingArtistColor = ColorUtils.setAlphaComponent(playingTitleColor, 178);
            titleColor = getResources().getColor(R.color.white_primary);
            artistColor = getResources().getColor(R.color.white_secondary);
            playingPosition = AudioController.getInstance().getCurrentIndex();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicList == null) return;
            // Any index outside 0 to getItemCount()-1 is ignored, so a stray callback cannot swap
            // past either end of the list.
            if (fromPosition <= -1 || fromPosition >= getItemCount()
                    || toPosition <= -1 || toPosition >= getItemCount()) {
                return;
            }
            orderChanged = true;
            // The highlight follows the swap. With row 3 playing, moving 3 to 4 makes 4 the
            // playing row, and moving 4 to 3 sends the highlight to 4.
            if (playingPosition == fromPosition) {
                playingPosition = toPosition;
            } else if (playingPosition == toPosition) {
                playingPosition = fromPosition;
            }
            Collections.swap(musicList, fromPosition, toPosition);
            // The same swap is applied to the controller's queue, which keeps both in step with
            // the adapter indices.
            AudioController.getInstance().swapMusic(fromPosition, toPosition);

            QueueListActivity.this.updateTitle();
        }

        @Override
        public int getDataCount() {
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public void onBindItem(BaseViewHolder holder, int position) {
            ((QueueViewHolder) holder).bind((Music) musicList.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            bindWithPayloads(viewHolder, position, payloads);
        }

        // A "updateState" payload only refreshes the playing highlight instead of rebinding the row
        public void bindWithPayloads(BaseViewHolder holder, int position, List payloads) {
            if (payloads.contains("updateState")) {
                ((QueueViewHolder) holder).updatePlayingState();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_play_list_item, parent, false));
        }

        /**
         * Holds the given list itself rather than a copy, then redraws every row.
         */
        public void setQueue(List musicList) {
            this.musicList = musicList;
            playingPosition = AudioController.getInstance().getCurrentIndex();
            notifyDataSetChanged();
        }

        /**
         * Only the old and new rows get a partial update, each after a bounds check. Going from 2
         * to 5 refreshes two rows, and passing the current value does nothing.
         */
        public void setPlayingPosition(int position) {
            if (playingPosition != position) {
                int oldPlaying = playingPosition;
                playingPosition = position;
                if (oldPlaying >= 0 && oldPlaying < getItemCount()) {
                    notifyItemChanged(oldPlaying, "updateState");
                }
                if (playingPosition >= 0 && playingPosition < getItemCount()) {
                    notifyItemChanged(playingPosition, "updateState");
                }
            }
        }
    }

    /**
     * The drag handle, the menu button and the row itself each get their own listener. onDragStart
     * and onDragEnd dim and restore the row while it is dragged.
     */
    public class QueueViewHolder extends BaseAdapter.BaseViewHolder implements DragViewHolder, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;

        PlayStateView stateView;
        Music music;

        public QueueViewHolder(View v) {
            super(v);
            dragHandle = v.findViewById(R.id.music_item_drag);
            menuButton = v.findViewById(R.id.music_item_menu);
            titleView = v.findViewById(R.id.music_item_title);
            artistView = v.findViewById(R.id.music_item_artist);
            stateView = v.findViewById(R.id.music_item_state);
            dragHandle.setOnTouchListener(this);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applySkin(v);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1);
            // After a reorder, notify the player and refresh once the layout pass is done
            if (orderChanged) {
                orderChanged = false;
                // After a reorder, the play history is recorded, a change event is dispatched and
                // the list is redrawn, with the redraw deferred by refreshRunnable if layout is
                // still running.
                AudioController.getInstance().getPlayHistory().record(0L);
                AudioController.getInstance().dispatchEvent(new MusicChangedEvent(0));
                refreshRunnable.run();
            }
        }

        @Override
        public void onDragStart() {
            // Dims the row being dragged, and onDragEnd sets it back to fully opaque.
            itemView.setAlpha(0.7f);
        }

        public void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            updatePlayingState();
        }

        /**
         * Used by both full binds and "updateState" payloads. It compares this row's current
         * adapter position with the adapter's playingPosition to pick the highlight colors and the
         * state icon.
         */
        public void updatePlayingState() {
            if (getAdapterPosition() == adapter.playingPosition) {
                titleView.setTextColor(adapter.playingTitleColor);
                artistView.setTextColor(adapter.playingArtistColor);
                stateView.setVisibility(true);
            } else {
                titleView.setTextColor(adapter.titleColor);
                artistView.setTextColor(adapter.artistColor);
                stateView.setVisibility(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Unsupported tracks get a toast instead of the track menu.
            if (v == menuButton) {
                if (IntentUtils.isUnsupported(music)) {
                    ToastUtil.show(QueueListActivity.this, R.string.music_unsupported);
                } else {
                    MusicMenuDialog.newInstance(music).show(getSupportFragmentManager(), null);
                }
            } else {
                // Any tap on the row outside the menu button passes the row's current adapter
                // position to the controller.
                AudioController.getInstance().setMusic(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN on the handle, and only while no layout pass or
            // item animation is running. Returning true consumes that touch; anything else is
            // passed on.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning()
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                dragHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
