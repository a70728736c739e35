/*
 * Shows the audio controller's current play list in a bottom sheet and lets the user act on it:
 * tap a row to pass its position to setMusic, remove a row, toggle a favorite, drag rows to
 * reorder, cycle the play mode, send the list to the playlist picker, or open a CommonDialog to
 * clear it. createContentView builds the views and then fills them through onPlayListChanged and
 * onPlayModeChanged, which the base sheet's controller callbacks also call later to keep the sheet
 * in step. The adapter and its view holders share the outer `modified` flag. A drag sets it in
 * onItemMove after each swap of both the local list and the controller's. onItemClear then reads
 * and clears it to save history, dispatch a MusicChangedEvent and rebind the rows once per drag.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import playmode.PlayModeUtil;
import e7.PlayMode;

import ui.adapter.BaseRecyclerAdapter;
import drag.DragCallback;
import drag.DragSortListener;
import drag.DragViewHolder;

import event.MusicChangedEvent;

import java.util.Collections;
import java.util.List;

import theme.ThemeManager;

import dialog.BaseBottomDialog;

import app.library.ui.RecyclerEmptyModel;

import util.NetworkUtils;
import util.ScreenUtil;
import util.ToastUtil;

import app.core.ElasticAnimator;

public class QueueListDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView titleView;
    private ImageView modeView;
    private QueueAdapter adapter;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private WrapContentLinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by QueueAdapter.onItemMove and cleared in QueueViewHolder.onItemClear, so the save and
     * event happen once per finished drag, not once per swap.
     */
    private boolean modified;

    public static QueueListDialog newInstance() {
        return new QueueListDialog();
    }

    @Override
    protected int getSheetHeight(Configuration configuration) {
        // Landscape uses 72% of the real screen height; portrait uses 60% of the usable height,
        // e.g. 2000 px gives a 1200 px sheet.
        if (ScreenUtil.isLandscape(configuration)) {
            return (int) (ScreenUtil.getRealScreenHeight(activity) * 0.72f);
        }
        return (int) (ScreenUtil.getScreenHeight(activity) * 0.6f);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout params are not applied; the base sheet
        // decides the size.
        View view = inflater.inflate(R.layout.dialog_queue_list, null);

        titleView = view.findViewById(R.id.current_list_title);
        modeView = view.findViewById(R.id.current_list_mode);
        modeView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        emptyView = new RecyclerEmptyModel(recyclerView, view.findViewById(R.id.layout_list_empty));

        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        view.findViewById(R.id.current_list_add).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);

        // Drags start two ways: by long press here, and at once from the handle in
        // QueueViewHolder.onTouch.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The list and title must be filled before scrolling, or there would be no row at the
        // current index to scroll to; offset 0 puts that row at the top.
        onPlayListChanged();
        onPlayModeChanged();
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        return view;
    }

    @Override
    public void onPlayModeChanged() {
        PlayMode currentMode = AudioController.getInstance().getAudioMode();
        modeView.setImageResource(PlayModeUtil.getModeIcon(currentMode));
        titleView.setText(PlayModeUtil.getModeName(null, currentMode));
        // Only modes whose type is non-zero get a space and the formatted music_queue string with
        // the queue size appended to the mode name.
        if (currentMode.getType() != 0) {
            titleView.append(" " + ((BaseActivity) activity).getString(R.string.music_queue, AudioController.getInstance().getQueueSize()));
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // The whole list is rebound because the highlight in onBindHolder follows the controller's
        // current index, which has moved.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayListChanged() {
        // Guards calls that arrive before createContentView has built the adapter.
        if (adapter != null) {
            adapter.setItems(AudioController.getInstance().getPlayList(false));
            // An empty play list swaps the recycler for the empty layout held by emptyView.
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.showList();
            }
        }
        onPlayModeChanged();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        adapter.moved = playing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_add: {
                // With no queue there is nothing to add, so a toast is shown and the picker never
                // opens.
                if (AudioController.getInstance().getQueueSize() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                // The playlist picker opens unless the tap repeats one just made.
                if (NetworkUtils.isAvailable()) {
                    // Passes the adapter's own list, the same items shown in the sheet.
                    ActivityPlaylistSelect.startWithMusics(activity, adapter.musicList, 0);
                }
                break;
            }
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_delete: {
                if (AudioController.getInstance().getQueueSize() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                // The CommonDialog is hosted by the activity's fragment manager, so it is shown as
                // a separate dialog rather than inside this sheet.
                CommonDialog dialog = CommonDialog.newInstanceWithBinding(4,
                        new action.DialogBinding().setMusicSet(new MusicSet(-9)));
                dialog.show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            }
            case R.id.current_list_mode:
                // Only the mode is changed here; the icon and title are refreshed in
                // onPlayModeChanged.
                AudioController.getInstance().setAudioMode(PlayModeUtil.nextMode());
                break;
        }
    }

    /**
     * Binds rows from the list handed to setItems and, as the drag listener, keeps that list and
     * the controller's queue in the same order.
     */
    private class QueueAdapter extends BaseRecyclerAdapter implements DragSortListener {

        private LayoutInflater inflater;
        private List musicList;
        private int titleColor;
        private int artistColor;
        private int highlightColor;
        private int highlightArtistColor;
        public boolean moved;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            highlightColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            // Alpha 178 of 255, about 70% opacity, dims the artist line of the current track under
            // the accent-colored title.
            highlightArtistColor = ColorUtils.setAlphaComponent(highlightColor, 178);
            titleColor = ((BaseActivity) activity).getResources().getColor(R.color.white_primary);
            artistColor = ((BaseActivity) activity).getResources().getColor(R.color.white_secondary);
        }

        @Override
        public int getDataCount() {
            // Zero until setItems has supplied a list.
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            QueueViewHolder viewHolder = (QueueViewHolder) holder;
            Music item = (Music) musicList.get(position);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.artistView.setText(item.getArtist());
            // Both branches set colors because holders are recycled; a row that was once the
            // current track would otherwise keep the accent color.
            if (position == AudioController.getInstance().getCurrentIndex()) {
                viewHolder.titleView.setTextColor(highlightColor);
                viewHolder.artistView.setTextColor(highlightArtistColor);
            } else {
                viewHolder.titleView.setTextColor(titleColor);
                viewHolder.artistView.setTextColor(artistColor);
            }
            viewHolder.favoriteButton.setSelected(item.isFavorite());
            viewHolder.music = item;
            // Theme is applied on each bind, so recycled rows pick up the current theme.
            ThemeManager.getInstance().applyTheme(viewHolder.itemView);
        }

        @Override
        public QueueViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.dialog_queue_list_current_item, parent, false));
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must be in range. The swap is made in the local list and the
            // controller at the same indexes, e.g. dragging row 2 over row 3 swaps items 2 and 3
            // in each, keeping positions aligned for later clicks.
            if (musicList != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                modified = true;
                Collections.swap(musicList, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
            }
        }

        private boolean isValidPosition(int position) {
            // Valid means 0 through getItemCount() - 1.
            return position < getItemCount() && position > -1;
        }

        public void setItems(List items) {
            // Keeps the list object passed in, so swaps in onItemMove act on that same object.
            musicList = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views and routes its clicks, handle touches and drag start/end through the
     * outer dialog's controller, touch helper and `modified` flag.
     */
    private class QueueViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, DragViewHolder, View.OnTouchListener {

        ImageView dragHandle;
        ImageView removeButton;
        TextView titleView;
        TextView artistView;
        ImageView favoriteButton;
        Music music;

        public QueueViewHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            removeButton = view.findViewById(R.id.music_item_remove);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            favoriteButton = view.findViewById(R.id.music_item_favorite);

            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            // Undoes the 0.8 alpha set in onItemSelected.
            itemView.setAlpha(1.0F);
            // Once the drag ends, commit the reordered queue and refresh the list
            if (modified) {
                modified = false;
                AudioController.getInstance().getPlayHistory().save(0L);
                AudioController.getInstance().dispatchEvent(new MusicChangedEvent(0));
                // Rebinds so the highlight matches wherever the current track ended up after the
                // drag.
                refreshTask.run();
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8F);
        }

        /**
         * notifyDataSetChanged must not run while the recycler is computing layout, so the task
         * re-posts itself every 100 ms until layout is done; removing pending callbacks first
         * keeps at most one retry queued.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100L);
            }
        };

        @Override
        public void onClick(View v) {
            // The favorite animation plays only when toggleFavorite returns true.
            if (v == favoriteButton) {
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ElasticAnimator.getInstance().animate(v);
                }
                return;
            }
            if (v == removeButton) {
                // Uses the adapter position so the index matches the controller's queue after any
                // reordering.
                AudioController.getInstance().removeMusicAt(getAdapterPosition());
                return;
            }
            // Any click that is not on the favorite or remove button is on the row itself.
            AudioController.getInstance().setMusic(null, getAdapterPosition());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the drag handle starts dragging right away
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // No drag starts while an item animation runs, but ACTION_DOWN is still consumed,
                // so the handle never passes the touch on.
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
