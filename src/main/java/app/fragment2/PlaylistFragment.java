/*
 * Shows the set list from MusicManager in a list whose rows can be dragged, under a header that
 * receives four int values from MusicManager. Data goes through the base class: loadInBackground
 * builds a PlaylistState off the main thread. onDataLoaded then pushes its values into the header
 * holder and its songs into the adapter. Song changes after the first trigger a debounced task
 * that refetches only two of the header values.
 */
package app.fragment2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.MusicPreferences;
import executor.BackgroundExecutor;
import data.MusicManager;
import app.event.PlaylistChangedEvent;
import app.library.ui.PlaylistAdapter;
import app.library.ui.PlaylistHeaderHolder;
import app.library.ui.RecyclerEmptyModel;
import drag.DragCallback;
import util.ListUtils;
import util.MainThread;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.BaseMusicFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseMusicFragment {

    private RecyclerEmptyModel emptyView;
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter songAdapter;
    /**
     * Package-private so PlaylistRefreshTask can reach it through its fragment reference; it is
     * null before initViews, which onDataLoaded checks.
     */
    PlaylistHeaderHolder indexManager;
    private LinearLayoutManager layoutManager;
    /**
     * A single instance is kept, so removeCallbacks can cancel a pending post of it.
     */
    private final Runnable refreshTask = new PlaylistRefreshTask(this);
    /**
     * Reset in initViews, so the first song change after the views are built skips the refresh
     * while loadData is already fetching the same values.
     */
    private boolean firstLoad = true;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Debounce: any pending refresh is cancelled and reposted 500 ms later. Three changes 100
        // ms apart therefore produce one refresh, 500 ms after the last.
        if (!firstLoad) {
            MainThread.getInstance().removeCallbacks(refreshTask);
            MainThread.getInstance().postDelayed(refreshTask, 500L);
        }
        firstLoad = false;
    }

    @Override
    public void onPlayListChanged() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        firstLoad = true;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        indexManager = new PlaylistHeaderHolder((BaseActivity) activity, recyclerView);
        songAdapter = new PlaylistAdapter((BaseActivity) activity, indexManager.getView());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(songAdapter);
        emptyView = new RecyclerEmptyModel(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // The loading state stays until onDataLoaded clears it.
        emptyView.setLoading(true);
        // the header row at position 0 cannot be dragged
        new ItemTouchHelper(new DragCallback(new DragCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                return position > 0;
            }
        })).attachToRecyclerView(recyclerView);
        loadData();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // Loading is cleared before the null check, so the empty view leaves its loading state
        // even when there is no header holder.
        emptyView.setLoading(false);
        PlaylistState state = (PlaylistState) result;
        if (indexManager == null) return;
        indexManager.updateOrder(state.indexes);
        songAdapter.setItems(state.songs);
        indexManager.setCount(ListUtils.size(state.songs));
    }

    @Override
    public void hideFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocationView) {
        super.hideFabAndLocation(fab, recyclerLocationView);
        if (fab == null) return;
        // The shuffle button follows the list only when the preference for argument 1 is set;
        // otherwise it is attached to no list.
        if (MusicPreferences.getInstance().isShowShuffleButton(1)) {
            fab.attachTo(recyclerView, null);
        } else {
            fab.attachTo(null, null);
        }
    }

    public List getItems() {
        // Returns null until initViews has created the adapter.
        return songAdapter != null ? songAdapter.getItems() : null;
    }

    @Override
    protected PlaylistState loadInBackground(Object data) {
        PlaylistState state = new PlaylistState();
        // Slot order matters: updateOrder receives the whole array. Slots 2 and 3 hold the values
        // for -2 and -11, which PlaylistRefreshTask later refetches on their own.
        state.indexes[0] = MusicManager.getInstance().getIndex(1);
        state.indexes[1] = MusicManager.getInstance().getIndex(-3);
        state.indexes[2] = MusicManager.getInstance().getIndex(-2);
        state.indexes[3] = MusicManager.getInstance().getIndex(-11);
        state.songs = MusicManager.getInstance().getSetList(false);
        return state;
    }

    @Override
    public void onSettingChanged(Object o) {
        super.onSettingChanged(o);
        if (o instanceof PlaylistChangedEvent) {
            onPlayListChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (indexManager != null) {
            indexManager.onConfigurationChanged(newConfig);
        }
    }

    private static final class PlaylistState {
        /**
         * Holds the getIndex results for arguments 1, -3, -2 and -11, in that order.
         */
        final int[] indexes = new int[4];
        ArrayList songs;
    }

    private class PlaylistRefreshTask implements Runnable {

        final PlaylistFragment fragment;

        PlaylistRefreshTask(PlaylistFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // MusicManager is queried on a background thread, and the header is updated on the UI
            // thread through the host BaseActivity.
            BackgroundExecutor.execute(() -> {
                final int myIndex = MusicManager.getInstance().getIndex(-11);
                final int historyIndex = MusicManager.getInstance().getIndex(-2);
                ((BaseActivity) fragment.activity).runOnUiThread(() -> fragment.indexManager.updateItem(historyIndex, myIndex));
            });
        }
    }
}
