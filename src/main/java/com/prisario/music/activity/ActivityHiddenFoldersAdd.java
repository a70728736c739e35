/*
 * Lets the user pick folders or single songs to hide. The adapter mode selects the list: 0 loads
 * folders, 1 loads songs. The toolbar switch toggles the mode, shows or hides the search box and
 * reloads. Search text goes to the adapter through afterTextChanged, and the confirm button is
 * visible only while something is selected. Confirming hides the chosen sets and songs on a
 * background thread, removes them from AudioController, and then finishes on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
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
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.entry.MusicItem;
import app.entry.MusicEntry;
import app.entry.MusicSetEntry;

import theme.RippleColors;
import skin.Theme;
import theme.ThemeManager;

import app.library.ui.RecyclerEmptyModel;

import util.DensityUtils;
import util.KeyboardUtils;
import util.MusicUtil;
import util.NetworkUtils;
import util.StatusBarUtil;
import util.TextInputUtil;
import util.ToastUtil;
import util.ViewUtil;
import util.DrawableFactory;
import util.ColorUtil;

import ui.adapter.BaseMusicAdapter;
import ui.adapter.MusicImageAdapter;
import ui.adapter.SelectionCountListener;

import decoration.SpaceItemDecoration;

import config.ItemHeightUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

/**
 * 添加隐藏文件夹的页面，支持搜索以及选择目录或单个音乐。
 */
public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {

    /**
     * 启动当前页面，仅作封装方便调用。
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    private MusicRecyclerView musicRecyclerView;
    private EditText searchEditText;
    private ImageView clearButton;
    private BaseMusicAdapter listAdapter;
    private TextView confirmButton;

    /**
     * Its icon is changed by toggleMode to show which mode the switch leads to.
     */
    private MenuItem switchMenuItem;

    private RecyclerEmptyModel emptyStateHelper;


    /**
     * The string key chooses the branch in both loadData and onDataLoaded, so all three places
     * must use the same keys.
     */
    @Override
    public void refreshList() {
        // 根据当前模式重新加载列表
        if (listAdapter.getMode() == 0) {
            loadAsync("LOAD_FOLDER");
        } else {
            loadAsync("LOAD_MUSIC");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Search is lowercased, and an empty editable becomes ""; typing "Rock" passes "rock" to
        // the adapter.
        String newSearch = MusicUtil.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        listAdapter.updateSearch(newSearch);
        // The clear button is visible only while the box holds text, and the empty state is
        // checked again after filtering.
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(editable));
        updateEmptyState();
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // 这里无需特殊处理
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // 输入变化时无需处理
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        // 按类型为不同控件设置色值或背景
        if ("selectAll".equals(type)) {
            ImageView iconView = (ImageView) view;
            // When primary equals accent, the tint uses the secondary and title colors; otherwise
            // it uses the ripple color for the light mode and the accent.
            ColorStateList iconTint = theme.getPrimaryColor() == theme.getAccentColor() ? ColorUtil.createTintList(theme.getSecondaryColor(), theme.getTitleColor()) : ColorUtil.createTintList(RippleColors.getColor(theme.isLight()), theme.getAccentColor());
            ImageViewCompat.setImageTintList(iconView, iconTint);
            return true;
        } else if ("editTextBackground".equals(type)) {
            int radius = DensityUtils.dp2px(view.getContext(), 8.0f);
            Drawable background = DrawableFactory.createRoundedDrawable(radius, theme.isLight() ? 0x14000000 : 0x14FFFFFF);
            ViewUtil.setBackgroundCompat(view, background);
            return true;
        } else if ("titleColor".equals(type)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTitleColor());
                // The hint uses the title color at alpha 128, about half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTitleColor(), 128));
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ColorStateList tint = ColorStateList.valueOf(theme.getTitleColor());
                ImageViewCompat.setImageTintList(imageView, tint);
            }
            return true;
        } else if ("selectBox".equals(type)) {
            if (view instanceof ImageView) {
                ImageView selectBox = (ImageView) view;
                // The value from ItemHeightUtil.getItemHeight is used as both the first and third
                // color of the selected tint list, with the accent in the middle.
                int normalColor = ItemHeightUtil.getItemHeight(theme.isDark());
                ColorStateList tintList = ColorUtil.createSelectedTintList(normalColor, theme.getAccentColor(), normalColor);
                ImageViewCompat.setImageTintList(selectBox, tintList);
            }
            return true;
        } else if ("buttonConfirm".equals(type)) {
            int dp1000 = 1000;
            Drawable bg = DrawableFactory.createGradientDrawable(theme.getAccentColor(), 0x33FFFFFF, dp1000);
            ViewUtil.setBackgroundCompat(view, bg);
            return true;
        }
        return super.applyTheme(theme, type, view);
    }

    /**
     * 根据列表是否为空控制空状态视图的展示。
     */
    private void updateEmptyState() {
        // On an empty list, the image and text are picked for the current mode before the empty
        // view is shown.
        if (listAdapter.getItemCount() == 0) {
            if (listAdapter.getMode() == 0) {
                emptyStateHelper.setEmptyImage(R.drawable.folder_empty_image);
                emptyStateHelper.setEmptyText(getString(R.string.folder_is_empty));
            } else {
                emptyStateHelper.setEmptyImage(R.drawable.music_empty_image);
                emptyStateHelper.setEmptyText(getString(R.string.music_empty));
            }
            emptyStateHelper.showEmpty();
        } else {
            emptyStateHelper.showList();
        }
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // 初始化页面各控件的点击事件与状态
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        // Items other than the switch return false, so they are not consumed here.
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                toggleMode();
                return true;
            }
            return false;
        });

        confirmButton = root.findViewById(R.id.button_confirm);
        // Confirmation proceeds unless the click repeats one just made.
        confirmButton.setOnClickListener(v -> {
            // confirmSelection runs only when NetworkUtils.isNetworkAvailable() returns true;
            // otherwise the click does nothing.
            if (NetworkUtils.isNetworkAvailable()) {
                confirmSelection();
            }
        });

        musicRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        musicRecyclerView.setLayoutManager(layoutManager);
        // A MusicImageAdapter is used through the BaseMusicAdapter type; its selection count
        // controls the confirm button.
        listAdapter = new MusicImageAdapter(this);
        listAdapter.setListener(new SelectionCountListener() {
            @Override
            public void onSelectionChanged(int size) {
                // Selecting two items shows the button; clearing the selection back to zero hides
                // it.
                ViewUtil.setGone(confirmButton, size == 0);
            }
        });
        musicRecyclerView.setAdapter(listAdapter);
        SpaceItemDecoration itemDecoration =  new SpaceItemDecoration().setSpace(DensityUtils.dp2px(this, 96));
        musicRecyclerView.addItemDecoration(itemDecoration);

        ViewStub emptyStub = findViewById(R.id.layout_list_empty);
        RecyclerEmptyModel emptyHelper = new RecyclerEmptyModel(musicRecyclerView, emptyStub);
        emptyStateHelper = emptyHelper;
        emptyHelper.setShowButton(false);
        emptyHelper.setEmptyImage(R.drawable.folder_empty_image);
        emptyHelper.setEmptyText(getString(R.string.no_hidden_folders));

        // 搜索输入框及清除按钮
        clearButton = findViewById(R.id.search_edit_clear);
        // Setting "" fires afterTextChanged, which resets the search and hides this button.
        clearButton.setOnClickListener(v -> {
            searchEditText.setText("");
        });
        searchEditText = root.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters, and the activity itself is the text watcher.
        TextInputUtil.limitLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);

        // 加载列表数据
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is hidden whenever the window loses focus.
        if (!hasFocus) {
            // 窗口失去焦点时自动隐藏键盘
            KeyboardUtils.hideKeyboard(searchEditText, this);
        }
    }

    /**
     * 切换显示模式，在文件夹与单曲之间切换。
     */
    private void toggleMode() {
        // 先隐藏键盘再更改模式
        KeyboardUtils.hideKeyboard(searchEditText, this);
        // Going from folders (0) to songs (1) passes the current lowercased search and shows the
        // search box. Going back passes "" and hides the box but leaves its text in place. The
        // empty-state image and text set here are replaced by updateEmptyState whenever the
        // reloaded list is empty.
        if (listAdapter.getMode() == 0) {
            String currentSearch = TextInputUtil.getText(searchEditText, true);
            String newSearch = MusicUtil.isEmpty(currentSearch) ? "" :  currentSearch.toLowerCase();
            listAdapter.setMode(1, newSearch);
            View searchLayout = (View) searchEditText.getParent();
            searchLayout.setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyStateHelper.setEmptyImage(R.drawable.folder_empty_image);
            emptyStateHelper.setEmptyText(getString(R.string.no_hidden_folders));
        } else {
            listAdapter.setMode(0, "");
            View searchLayout = (View) searchEditText.getParent();
            searchLayout.setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyStateHelper.setEmptyImage(R.drawable.music_empty_image);
            emptyStateHelper.setEmptyText(getString(R.string.music_empty));
        }
        ThemeManager.getInstance().register(contentRoot, this);
        // Reloads with the key for the new mode.
        refreshList();
    }

    @Override
    protected Object loadData(Object param) {
        // Keys other than the two known ones fall through to the base class.
        if ("LOAD_FOLDER".equals(param)) {
            // 加载文件夹列表
            return MusicManager.getInstance().getFolders(-6);
        } else if ("LOAD_MUSIC".equals(param)) {
            // 加载音乐列表
            return MusicManager.getInstance().getMusics(-1);
        }
        return super.loadData(param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // 根据不同的刷新模式将结果分别设置到适配器中
        if ("LOAD_FOLDER".equals(param)) {
            // Both results are passed as raw lists and match the adapter's current mode.
            listAdapter.setMusicSetList((List) result);
        } else if ("LOAD_MUSIC".equals(param)) {
            listAdapter.setMusicList((List) result);
        }
        updateEmptyState();
    }

    /**
     * 将当前选中的条目隐藏，完成后关闭页面。
     */
    private void confirmSelection() {
        // 复制当前选中的条目
        List selectedItems = new ArrayList<>(listAdapter.getSelectedItems());
        // With nothing selected, a toast is shown and no background work starts.
        if (selectedItems.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
            return;
        }

        BackgroundExecutor.execute(() -> {
            List<MusicSet> selectedMusicSets = new ArrayList<>();
            List selectedMusics = new ArrayList<>();
            for (MusicItem item : (List<MusicItem>) selectedItems) {
                // MusicEntry items give songs; every other item is cast to MusicSetEntry and gives
                // a set.
                if (item instanceof MusicEntry) {
                    selectedMusics.add(((MusicEntry) item).getMusic());
                } else {
                    selectedMusicSets.add(((MusicSetEntry) item).getMusicSet());
                }
            }
            // 隐藏选中的文件夹，并把文件夹路径交给播放器处理
            if (!selectedMusicSets.isEmpty()) {
                // Sets are hidden first, then one folder path per set is collected; two folders
                // give two paths for removeMusicsInFolders.
                MusicManager.getInstance().hideMusicSets(selectedMusicSets, true);
                List paths = new ArrayList<>(selectedMusicSets.size());
                for (MusicSet musicSet : selectedMusicSets) {
                    paths.add(musicSet.getFolderPath());
                }
                AudioController.getInstance().removeMusicsInFolders(paths);
            }
            // 隐藏选中的单曲，并交给播放器处理
            if (!selectedMusics.isEmpty()) {
                MusicManager.getInstance().hideMusics(selectedMusics, true);
                AudioController.getInstance().removeMusics(selectedMusics);
            }
            // The work runs on BackgroundExecutor, so finish is posted back to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        });
    }
}
