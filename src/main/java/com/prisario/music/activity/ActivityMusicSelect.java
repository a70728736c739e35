/*
 * Lets the user pick songs from a source set and add them to a target set passed in the launching
 * intent. One RecyclerView is shared by two adapters: a checkable song list and a folder list.
 * Whichever one currentAdapter points to sets the mode, and each menu, folder-tap or back change
 * of mode goes through showCurrentList, which ends by reloading. Loading and the final add both go
 * through executeTask. doInBackground does the MusicManager work and onPostExecute applies the
 * result, each branching on whether the param is a LoadParams or an AddSongsParams. Songs already
 * in the target come back preselected; confirming copies the selection, adds it, returns the
 * target set as the result and finishes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.library.ui.RecyclerEmptyModel;

import util.MainThread;
import util.NetworkUtils;
import util.MusicUtil;
import util.DensityUtils;
import util.ToastUtil;
import util.DrawableFactory;
import util.TextInputUtil;
import util.StatusBarUtil;
import util.ColorUtil;
import util.ViewUtil;
import util.KeyboardUtils;
import util.AppConfig;

import ui.adapter.FilterableListAdapter;
import ui.adapter.SelectionCountListener;
import ui.adapter.MusicSelectAdapter;
import ui.adapter.MusicSetAdapter;

import app.theme3.DialogTags;

import config.ItemHeightUtil;

import core.MusicPreference;
import app.core.ToolbarUtils;
import app.core.MusicSetHelper;

import listener.ListItemClickListener;

import com.lb.library.progress.LoadingDialog;

import skin.Theme;
import theme.ThemeManager;

import data.MusicManager;
import dialog.DialogUtils;

public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Sets with this id get folder handling. Back from their song list returns to the folder list,
     * the switch item leads back to the saved song source, and the spinner lists only the sets
     * loaded for them. The folder list itself is also loaded under this id.
     */
    private static final int SPECIAL_FOLDER_ID = -6;

    /**
     * Snapshot of the mode and sets taken when a load starts. onPostExecute compares folderMode
     * with the mode at that moment, so a result loaded for a mode the user has since left is not
     * applied.
     */
    private static class LoadParams {
        boolean folderMode;
        MusicSet currentSet;
        MusicSet targetSet;
    }

    /**
     * folderItems is filled only for a folder-mode load; the other three are filled only for a
     * song-mode load.
     */
    private static class LoadResult {
        List currentSongs;
        List targetSongs;
        List folderItems;
        List sets;
    }

    /**
     * Input for the background add; songs is a copy of the adapter's selection, taken in
     * confirmSelection.
     */
    private static class AddSongsParams {
        List songs;
        MusicSet targetSet;
    }

    /**
     * success is set to true once addMusicsToSet returns; count chooses the delay before the play
     * list change notice.
     */
    private static class AddResult {
        boolean success;
        int count;
    }

    private EditText searchEdit;
    private MusicSetAdapter folderAdapter;
    private FilterableListAdapter currentAdapter;
    private View selectAllGroup;
    private View selectAllBanner;
    private CustomSpinner spinner;
    private MusicRecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private ImageView searchClear;
    private TextView confirmButton;
    private RecyclerEmptyModel emptyView;
    private MusicSelectAdapter musicAdapter;
    private RecyclerIndexController recyclerIndex;
    private MenuItem switchItem;
    private MenuItem sortItem;
    /**
     * Target set read from the intent. It receives the chosen songs, is sent back as the activity
     * result, and is removed from the spinner choices.
     */
    private MusicSet initialSet;
    /**
     * Song source remembered on entering folder mode and restored when the switch item leaves it.
     */
    private MusicSet savedMusicSet;
    /**
     * Source set whose songs are listed; the spinner, folder taps and the switch item change it.
     */
    private MusicSet currentSet;
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * it; rebuilt only by setSpinnerEntries.
     */
    private final List displayedSets = new ArrayList<>();
    private final SelectionCountListener selectionListener = new SelectionCountListener() {
        @Override
        public void onSelectionCountChanged(int selectedCount) {
            // Icon follows the adapter's all-selected state. The title uses the singular string
            // for exactly one song, and the confirm button is hidden while the reported count is
            // zero.
            selectAllIcon.setSelected(musicAdapter.isAllSelected());
            int count = musicAdapter.getSelectedCount();
            if (count == 1) {
                toolbar.setTitle(getString(R.string.select_music, count));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, count));
            }
            ToolbarUtils.enableTitleAutoSize(toolbar);
            ViewUtil.setGone(confirmButton, selectedCount == 0);
        }
    };
    private final ListItemClickListener itemClickListener = new ListItemClickListener() {
        public void onMusicSetClick(MusicSet musicSet, View anchorView, int position) {
            // Offline taps are ignored and the folder list stays shown.
            if (NetworkUtils.isNetworkAvailable()) {
                // The song list is emptied first, so old songs do not show while the chosen set
                // loads.
                if (!currentSet.equals(musicSet)) {
                    currentSet = musicSet;
                }
                musicAdapter.setItems(new ArrayList<>());
                currentAdapter = musicAdapter;
                showCurrentList();
            }
        }

        @Override
        public void onItemClick(Object item, View anchorView, int position) {
            onMusicSetClick((MusicSet) item, anchorView, position);
        }
    };

    /**
     * Starts the picker with the target set stored under "KEY_MUSIC_SET", the same key initParams
     * reads back.
     */
    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                // Toggles the mode. From the folder list or a folder's songs it returns to the
                // song list and restores savedMusicSet; from any other song list it saves
                // currentSet and shows folders. Example: on All songs, switch shows folders (saved
                // is All songs); tap a folder to see its songs; switch again brings back All
                // songs.
                if (isFolderMode() || isSpecialSet()) {
                    currentAdapter = musicAdapter;
                    currentSet = savedMusicSet;
                } else {
                    currentAdapter = folderAdapter;
                    savedMusicSet = currentSet;
                }
                showCurrentList();
                KeyboardUtils.hideSoftInput(searchEdit, this);
            } else if (item.getItemId() == R.id.menu_sort) {
                // The sort popup needs the menu item's view as its anchor; if the toolbar has no
                // such view, nothing is shown.
                View anchorView = toolbar.findViewById(item.getItemId());
                if (anchorView != null) {
                    showSortMenu(anchorView);
                }
            }
            return true;
        });
        selectAllBanner = rootView.findViewById(R.id.select_all_banner);
        selectAllGroup = rootView.findViewById(R.id.select_all_group);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            // Confirm does nothing while offline.
            if (NetworkUtils.isNetworkAvailable()) {
                confirmSelection();
            }
        });
        musicAdapter = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetAdapter(getLayoutInflater());
        // Song mode is the starting state, so the first load lists songs.
        currentAdapter = musicAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(selectionListener);
        folderAdapter.setItemClickListener(itemClickListener);
        // Wraps the list and the stub so setEmpty can swap between them.
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        selectAllIcon = rootView.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);
        searchClear = findViewById(R.id.search_edit_clear);
        searchClear.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        TextInputUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(searchEdit, this);
            }
            // Returning false lets the editor's default action still run after the keyboard is
            // hidden.
            return false;
        });
        spinner = rootView.findViewById(R.id.main_info_spinner);
        // The spinner starts with built-in sets only; loaded sets are added when the first load
        // reaches onPostExecute.
        setSpinnerEntries(null, currentSet.getId() == SPECIAL_FOLDER_ID);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        recyclerIndex = new RecyclerIndexController(recyclerView, indexBar);
        loadData();
    }

    @Override
    protected boolean initParams(Bundle savedInstanceState) {
        // The default source is the all-tracks set, stored as savedMusicSet too so the switch item
        // always has a source to restore.
        currentSet = MusicSetHelper.createTracksSet(this);
        savedMusicSet = currentSet;
        if (getIntent() != null) {
            initialSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Without a target set it returns true at once and skips the superclass; with one, the
        // superclass decides.
        if (initialSet == null) {
            return true;
        }
        return super.initParams(savedInstanceState);
    }

    @Override
    protected Object doInBackground(Object param) {
        if (param instanceof LoadParams) {
            LoadParams loadParams = (LoadParams) param;
            LoadResult result = new LoadResult();
            // A folder-mode load needs only the folder list, so the song queries are skipped.
            if (loadParams.folderMode) {
                result.folderItems = MusicManager.getInstance().getSongsBySet(SPECIAL_FOLDER_ID, true);
                return result;
            }
            // targetSongs are the songs already in the target, used only to preselect rows.
            result.targetSongs = MusicManager.getInstance().getMusics(loadParams.targetSet, true);
            result.currentSongs = MusicManager.getInstance().getMusics(loadParams.currentSet, true);
            // For a folder source the spinner gets the sets listed under this id; for any other
            // source it gets the folder items.
            if (loadParams.currentSet.getId() == SPECIAL_FOLDER_ID) {
                result.sets = MusicManager.getInstance().getSongsBySet(SPECIAL_FOLDER_ID, true);
            } else {
                result.sets = MusicManager.getInstance().getFolderItems(true);
            }
            return result;
        }
        if (param instanceof AddSongsParams) {
            AddSongsParams addParams = (AddSongsParams) param;
            AddResult result = new AddResult();
            MusicManager.getInstance().addMusicsToSet(addParams.songs, addParams.targetSet);
            // When the target's id is 1, every added song gets type 1 and the changed songs are
            // handed to AudioController.updateMusics.
            if (addParams.targetSet.getId() == 1) {
                for (Music music : (List<Music>) addParams.songs) {
                    music.setType(1);
                }
                AudioController.getInstance().updateMusics(addParams.songs);
            }
            result.success = true;
            result.count = addParams.songs.size();
            return result;
        }
        return super.doInBackground(param);
    }

    @Override
    protected void onPostExecute(Object param, Object result) {
        if (param instanceof LoadParams) {
            LoadParams loadParams = (LoadParams) param;
            LoadResult loadResult = (LoadResult) result;
            // A result is applied only if its mode still matches the current mode. Example: a song
            // load that finishes after the user opened the folder list is not applied. The index
            // bar is updated in both cases.
            if (loadParams.folderMode) {
                if (isFolderMode()) {
                    folderAdapter.setItems(loadResult.folderItems);
                    emptyView.setEmpty(currentAdapter.getItemCount() == 0);
                }
            } else if (!isFolderMode()) {
                String sortField = null;
                // A sort field is looked up only for sortable sets; otherwise null is passed.
                if (MusicSetHelper.isSortable(loadParams.currentSet)) {
                    sortField = MusicPreference.getInstance().getSortStyleOrDefault(loadParams.currentSet.getId(), true);
                }
                musicAdapter.setItemsWithSortField(loadResult.currentSongs, sortField);
                // Songs already in the target show as selected, which also fires the selection
                // listener.
                musicAdapter.setSelectedItems(loadResult.targetSongs);
                emptyView.setEmpty(currentAdapter.getItemCount() == 0);
                // The select-all row is hidden when the list is empty.
                ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
                setSpinnerEntries(loadResult.sets, loadParams.currentSet.getId() == SPECIAL_FOLDER_ID);
            }
            updateIndexBar();
        } else if (param instanceof AddSongsParams) {
            DialogUtils.dismissAll();
            // The result intent is set only when a target exists; the activity finishes either
            // way.
            if (initialSet != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", initialSet);
                setResult(RESULT_OK, intent);
            }
            finish();
            AddResult addResult = (AddResult) result;
            if (addResult.success) {
                // Large additions get a short delay before the play list is refreshed
                MainThread.getInstance().postDelayed(
                        () -> AudioController.getInstance().notifyPlayListChanged(),
                        addResult.count > 1000 ? 1000L : 0L);
            }
        }
    }

    @Override
    public boolean applyThemeAttr(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // Tint uses the text color when the checked color equals the primary color, and the
            // primary color otherwise.
            if (theme.getCheckedColor() == theme.getPrimaryColor()) {
                int size = ItemHeightUtil.getItemHeight(theme.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.mixColor(size, theme.getTextColor(), size));
            } else {
                int size = ItemHeightUtil.getItemHeight(theme.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.mixColor(size, theme.getPrimaryColor(), size));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Rounded field background with an 8dp radius; its fill depends on whether the theme
            // background is light.
            ViewUtil.setBackground(view, DrawableFactory.createRoundRect(
                    DensityUtils.dp2px(view.getContext(), 8.0f), theme.isLightBackground() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                // The hint uses the text color at alpha 128 of 255, about half.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int size = ItemHeightUtil.getItemHeight(theme.getSelectedColor());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.mixColor(size, theme.getPrimaryColor(), size));
            }
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createGradient(theme.getPrimaryColor(), 0x33FFFFFF, 1000.0f));
            return true;
        }
        // Returning true marks a tag as handled; unknown tags fall through to the superclass.
        return super.applyThemeAttr(theme, tag, view);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyView.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onBackPressed() {
        // Back from a folder's song list returns to the folder list instead of closing the screen.
        if (!isFolderMode() && currentSet.getId() == SPECIAL_FOLDER_ID) {
            currentAdapter = folderAdapter;
            showCurrentList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            // The icon is toggled before the adapter is told. The selection listener then sets it
            // again from isAllSelected, so it always ends up matching the adapter.
            view.setSelected(!view.isSelected());
            musicAdapter.selectAll(view.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissAll();
        // The null check covers a destroy that happens before initView assigned the controller.
        if (recyclerIndex != null) {
            recyclerIndex.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Changes only the source set, not the mode, then hides or shows the sort item and
        // reloads.
        currentSet = (MusicSet) displayedSets.get(position);
        updateSortVisibility();
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The soft keyboard is closed whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtils.hideSoftInput(searchEdit, this);
        }
    }

    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isSpecialSet() {
        return currentSet != null && currentSet.getId() == SPECIAL_FOLDER_ID;
    }

    private void updateIndexBar() {
        if (isFolderMode()) {
            // The index bar is rebuilt from the visible adapter's source list.
            recyclerIndex.updateSetIndex(SPECIAL_FOLDER_ID, folderAdapter.getSourceList(), true);
        } else {
            recyclerIndex.updateMusicIndex(currentSet, musicAdapter.getSourceList(), true);
        }
    }

    private void updateSortVisibility() {
        if (isFolderMode()) {
            // Sorting is always offered for the folder list, but for songs only when the set is
            // sortable.
            sortItem.setVisible(true);
        } else {
            sortItem.setVisible(MusicSetHelper.isSortable(currentSet));
        }
    }

    /**
     * Applies the current mode to the UI and reloads. Banner, empty placeholder, switch icon,
     * search text, adapter and sort item must all follow a mode change, and each caller relies on
     * this.
     */
    private void showCurrentList() {
        if (isFolderMode()) {
            selectAllBanner.setVisibility(View.GONE);
            emptyView.setImageResource2(R.drawable.folder_empty_image);
            emptyView.setText2(getString(R.string.folder_is_empty));
        } else {
            selectAllBanner.setVisibility(View.VISIBLE);
            emptyView.setImageResource2(R.drawable.music_empty_image);
            emptyView.setText2(getString(R.string.music_empty));
        }
        if (isFolderMode() || isSpecialSet()) {
            switchItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchItem.setIcon(R.drawable.vector_menu_switch_folder);
        }
        // Each adapter keeps its own filter text, so switching restores what was typed in that
        // mode. The watcher is removed meanwhile so setText does not run afterTextChanged and
        // refilter before the new load.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getFilterText());
        // Puts the cursor after the restored text.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtil.setGone(searchClear, TextUtils.isEmpty(searchEdit.getText()));
        if (AppConfig.DEBUG) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != musicAdapter && adapter != folderAdapter) {
                ToastUtil.showToast(this, "此处有问题，需要修改");
            }
        }
        // The adapter is set only when it changed.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The placeholder is hidden until the load result decides whether the list is empty.
        emptyView.setEmpty(false);
        updateSortVisibility();
        loadData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input becomes "", and anything else is lowercased, e.g. "Rock" filters as "rock".
        String filterText = MusicUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        currentAdapter.setFilterText(filterText);
        ViewUtil.setGone(searchClear, TextUtils.isEmpty(s));
        emptyView.setEmpty(currentAdapter.getItemCount() == 0);
        ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
        updateIndexBar();
    }

    /** A sort chosen from the menu here reaches the lists through the controller's change notice. */
    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void loadData() {
        // Captures the mode and both sets now, because they can change before the background load
        // finishes.
        LoadParams params = new LoadParams();
        params.folderMode = isFolderMode();
        params.currentSet = currentSet;
        params.targetSet = initialSet;
        executeTask(params);
    }

    private void setSpinnerEntries(List sets, boolean onlySets) {
        displayedSets.clear();
        // For a folder source only the loaded sets are listed; a null list leaves the spinner
        // empty.
        if (onlySets) {
            if (sets != null) {
                displayedSets.addAll(sets);
            }
        } else {
            // Other sources get the four built-in sets first, then the loaded ones.
            MusicSet trackSet = MusicSetHelper.createTracksSet(this);
            trackSet.setTitle(getString(R.string.all_songs));
            displayedSets.add(trackSet);
            displayedSets.add(MusicSetHelper.createRecentPlaySet(this));
            displayedSets.add(MusicSetHelper.createRecentAddSet(this));
            displayedSets.add(MusicSetHelper.createMostPlayedSet(this));
            if (sets != null) {
                displayedSets.addAll(sets);
            }
            // The target set is removed so it is never offered as its own source; the removal
            // depends on MusicSet equality.
            displayedSets.remove(initialSet);
        }
        String[] entries = new String[displayedSets.size()];
        // The index stays -1 if the current set is not listed; if several entries match, the last
        // one wins.
        int selectedIndex = -1;
        for (int i = 0; i < displayedSets.size(); i++) {
            entries[i] = MusicSetHelper.getMusicSetPath((MusicSet) displayedSets.get(i));
            if (MusicUtil.isSameSet(currentSet, displayedSets.get(i))) {
                selectedIndex = i;
            }
        }
        spinner.setEntries(entries);
        spinner.setSelection(selectedIndex);
    }

    private void showSortMenu(View anchorView) {
        if (!isFolderMode()) {
            // Song mode gets a popup for the current set; folder mode gets the folder sort popup.
            ItemHeightUtil.showMusicSetPopup(this, currentSet, anchorView);
        } else {
            ItemHeightUtil.showMusicSortPopup(this, anchorView);
        }
    }

    private void confirmSelection() {
        AddSongsParams params = new AddSongsParams();
        // With nothing selected it shows a toast and returns before any dialog opens.
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtil.showToast(this, R.string.select_musics_empty);
            return;
        }
        // The selection is copied so the background add works on a list the adapter does not hold.
        params.songs = new ArrayList<>(musicAdapter.getSelectedItems());
        params.targetSet = initialSet;
        // This dialog is closed by DialogUtils.dismissAll in onPostExecute, or in onDestroy.
        LoadingDialog.show(this, getString(R.string.common_waiting));
        executeTask(params);
    }
}
