/*
 * Searches the local library. A background load builds five groups: the songs of the all-music
 * set, albums, artists, folders and playlists. SearchAdapter filters them as the query text
 * changes. Each reload receives the current groups, so the expanded state the user chose survives,
 * matched by position. Clicking a song either queues it or plays it inside a list taken from the
 * first group; clicking a set opens its screen, and menu buttons open the song or set dialog. The
 * keyboard is shown shortly after the views are built and hidden on clicks, submit and back.
 */
package app.fragment2;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.audio.AudioController;
import app.core.MusicPreferences;
import data.MusicManager;
import app.dialog.MusicMenuDialog2;
import app.dialog.SetMenuDialog;
import app.library.ui.RecyclerEmptyModel;
import app.entry.MusicEntry;
import app.entry.MusicItem;
import app.entry.MusicSetEntry;
import app.search.SearchAdapter;
import app.search.SearchGroup;
import skin.Theme;
import theme.ThemeManager;
import app.theme3.DialogTags;
import util.KeyboardUtils;
import util.ListUtils;
import util.StatusBarUtil;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.BaseMusicFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseMusicFragment implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {

    private SearchView searchView;
    private RecyclerEmptyModel emptyView;
    private MusicRecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    /**
     * The all-music set: its songs fill the first group, and it is passed to the song menu dialog
     * along with the song.
     */
    private MusicSet songSet = MusicSet.createAllMusicSet();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Switches between list and empty view by the adapter's current item count; does nothing
     * before initViews creates the adapter.
     */
    private void updateEmptyState() {
        if (searchAdapter != null) {
            if (searchAdapter.getItemCount() > 0) {
                emptyView.showList();
            } else {
                emptyView.showEmpty();
            }
        }
    }

    /**
     * Takes songs only from the first group, which loadInBackground fills with songs; visibleOnly
     * picks the filtered items instead of all of them.
     */
    private List collectPlayableSongs(SearchAdapter adapter, boolean visibleOnly) {
        List groups = adapter.getGroups();
        // Returns null when there are no groups, when the group is empty, or when its first item
        // is not a MusicEntry; that null is passed on to setMusicAndPlay.
        if (ListUtils.size(groups) == 0) return null;
        SearchGroup group = (SearchGroup) groups.get(0);
        List items = visibleOnly ? group.getItems() : group.getAllItems();
        if (ListUtils.size(items) == 0) return null;
        if (!(items.get(0) instanceof MusicEntry)) return null;
        return ListUtils.map(items, given -> ((MusicEntry) given).getMusic());
    }

    private void clearFocusDelayed() {
        // Focus is cleared from the activity's content tree 50 ms later rather than at once.
        final ViewGroup content = ((BaseActivity) activity).findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50L);
    }

    @Override
    public void onMusicChanged(Music music) {
        // A song change rebinds the whole range of rows rather than locating the affected ones.
        searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
        clearFocusDelayed();
    }

    @Override
    public void onPlayListChanged() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void loadData() {
        List groupList = new ArrayList();
        // Copies the adapter's current groups, if any; this copy is what loadInBackground receives
        // as data.
        if (searchAdapter.getGroupCount() > 0) {
            groupList.addAll(searchAdapter.getGroups());
        }
        super.loadData(groupList);
    }

    @Override
    protected Object loadInBackground(Object data) {
        // Groups must be added in this order, because the expanded lookups use positions 0 to 4
        // and collectPlayableSongs reads songs from position 0.
        List groups = new ArrayList(4);
        // 歌曲列表
        SearchGroup songGroup = new SearchGroup(R.string.songs);
        songGroup.setMusics(MusicManager.getInstance().getSetMusics(songSet));
        List localGroups = (List) data;
        // Each group copies the expanded flag of the group at the same position in the previous
        // list, and defaults to expanded when there is none. On the first load the list is empty,
        // so all five start expanded; a reload after the user collapsed albums reads false from
        // position 1.
        songGroup.setExpanded(localGroups.size() <= 0 || ((SearchGroup) localGroups.get(0)).isExpanded());
        groups.add(songGroup);

        // 专辑列表
        ArrayList albums = MusicManager.getInstance().getMusicSets(-5);
        SearchGroup albumGroup = new SearchGroup(R.string.albums);
        albumGroup.setMusicSets(albums);
        albumGroup.setExpanded(localGroups.size() <= 1 || ((SearchGroup) localGroups.get(1)).isExpanded());
        groups.add(albumGroup);

        // 艺术家列表
        ArrayList artists = MusicManager.getInstance().getMusicSets(-4);
        SearchGroup artistGroup = new SearchGroup(R.string.artists);
        artistGroup.setMusicSets(artists);
        artistGroup.setExpanded(localGroups.size() <= 2 || ((SearchGroup) localGroups.get(2)).isExpanded());
        groups.add(artistGroup);

        // 文件夹列表
        ArrayList folders = MusicManager.getInstance().getMusicSets(-6);
        SearchGroup folderGroup = new SearchGroup(R.string.folders);
        folderGroup.setMusicSets(folders);
        folderGroup.setExpanded(localGroups.size() <= 3 || ((SearchGroup) localGroups.get(3)).isExpanded());
        groups.add(folderGroup);

        // 列表
        ArrayList playlists = MusicManager.getInstance().getSetList(true);
        SearchGroup listGroup = new SearchGroup(R.string.playlists);
        listGroup.setMusicSets(playlists);
        listGroup.setExpanded(localGroups.size() <= 4 || ((SearchGroup) localGroups.get(4)).isExpanded());
        groups.add(listGroup);
        return groups;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the base class handles back.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.onBackPressed();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment.this.onBackPressed();
            }
        });
        // The search view is built in code and added to the toolbar a few lines below.
        searchView = new SearchView(activity);
        // Focus and keyboard are requested 100 ms later, after the lines below have added the view
        // to the toolbar.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 100L);
        // The search view fills the toolbar's width.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, layoutParams);
        searchView.setOnQueryTextListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchAdapter = new SearchAdapter(activity);
        searchAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);
        emptyView = new RecyclerEmptyModel(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // The loading state stays until onDataLoaded.
        emptyView.setLoading(true);
        loadData();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        emptyView.setLoading(false);
        // The result list replaces the adapter's data, and the empty state is updated to match.
        searchAdapter.setData((List) result);
        updateEmptyState();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Theme hook for tagged views: the search text takes the theme's text color, and its hint
        // takes the accent color.
        if ("editText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getAccentColor());
            return true;
        } else if ("searchViewBackground".equals(tag)) {
            // LightingColorFilter multiplies the background's colors by the accent color and adds
            // 1.
            view.getBackground().setColorFilter(new LightingColorFilter(theme.getAccentColor(), 1));
            return true;
        }
        // Tags handled here return true; any other tag goes to the base class.
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onItemClick(View view, MusicItem item) {
        // The keyboard is hidden for every click, before the item is handled.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        if (item.isMusic()) {
            final Music music = ((MusicEntry) item).getMusic();
            if (view.getId() == R.id.music_item_menu) {
                MusicMenuDialog2.newInstance(music, songSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // With click-to-queue set, the song goes to playMusic with 1 and no list is built.
                if (MusicPreferences.getInstance().isClickAddQueue()) {
                    AudioController.getInstance().playMusic(music, 1);
                    return;
                }
                final int playQueue = MusicPreferences.getInstance().getQueueForSearching();
                // A queue setting of 1 uses only the songs visible after filtering; any other
                // value uses the whole song group. For example, a search showing 3 of 200 songs
                // plays within 3 songs or within 200.
                final List musicList = collectPlayableSongs(searchAdapter, playQueue == 1);
                AudioController.getInstance().setMusicAndPlay(musicList, music, 2);
            }
        } else {
            final MusicSet musicSet = ((MusicSetEntry) item).getMusicSet();
            if (view.getId() == R.id.music_item_menu) {
                SetMenuDialog.newInstance(musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // folders (-6) and user playlists (positive ids) open the playlist screen
                if (musicSet.getId() == -6 || musicSet.getId() > 0) {
                    ActivityPlaylistMusic.start(activity, musicSet, false);
                } else if (musicSet.getId() == -5) {
                    ActivityAlbumMusic.start(activity, musicSet, false);
                } else if (musicSet.getId() == -4) {
                    ActivityAlbumMusic.start(activity, musicSet, false);
                }
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The divider is registered after the base theme has been applied.
        ThemeManager.getInstance().registerView(recyclerView, DialogTags.divider, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The query is trimmed and lower-cased before filtering, so "  Rock " filters as "rock",
        // and the empty view is updated right after.
        searchAdapter.filter(query.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, since filtering already follows every text change.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }
}
