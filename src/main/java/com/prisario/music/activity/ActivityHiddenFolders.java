/*
 * Shows the folders and songs that are currently hidden and lets the user open the screen that
 * adds more. refreshList triggers reloadAsync, loadData packs both lists into one LoadResult, and
 * onDataLoaded hands it to the adapter. When the list is empty, the empty view is shown with an
 * add button and the toolbar add item is hidden.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import app.library.ui.RecyclerEmptyModel;

import util.StatusBarUtil;

import adapter.HiddenFolderAdapter;
import adapter.HiddenListAdapter;

import result.LoadResult;

import data.MusicManager;

public class ActivityHiddenFolders extends BaseActivity {

    /**
     * Starts the screen from any Context with a plain intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    private MusicRecyclerView musicRecyclerView;

    private HiddenListAdapter folderAdapter;

    private MenuItem addMenuItem;

    private RecyclerEmptyModel emptyStateHelper;

    @Override
    public void refreshList() {
        // Reloads through reloadAsync, which ends in loadData and then onDataLoaded.
        reloadAsync();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        // Stored so onDataLoaded can change its visibility; initViews must run before any result
        // arrives.
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        toolbar.setOnMenuItemClickListener(item -> {
            // Any item click is reported as handled, but only menu_add acts.
            if (item.getItemId() == R.id.menu_add) {
                ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
            }
            return true;
        });

        musicRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        musicRecyclerView.setLayoutManager(layoutManager);

        // 初始化适配器，并设置到列表控件上
        HiddenFolderAdapter adapter = new HiddenFolderAdapter(this);
        folderAdapter = adapter;
        musicRecyclerView.setAdapter(adapter);

        // 设置空状态界面
        ViewStub emptyStub = findViewById(R.id.layout_list_empty);
        // The empty-state helper switches between the recycler and the stub layout; its button
        // opens the same add screen as the menu item.
        RecyclerEmptyModel emptyHelper = new RecyclerEmptyModel(musicRecyclerView, emptyStub);
        emptyStateHelper = emptyHelper;
        emptyHelper.setShowButton(true);
        emptyHelper.setButtonText(getString(R.string.add_files));
        emptyHelper.setButtonListener(v -> ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this));
        emptyHelper.setEmptyImage(R.drawable.folder_empty_image);
        emptyHelper.setEmptyText(getString(R.string.no_hidden_folders));

        // 刷新数据列表
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadData(Object param) {
        // 构建包含文件夹与音乐信息的结果对象
        LoadResult result = new LoadResult();
        // Folders and songs travel together in one LoadResult, so the adapter gets both in a
        // single update.
        List folders = MusicManager.getInstance().getFolders(-14);
        result.setFolders(folders);
        List musics = MusicManager.getInstance().getMusics(-18);
        result.setMusics(musics);
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // 数据加载完成，将结果交给适配器
        LoadResult loadResult = (LoadResult) result;
        HiddenListAdapter adapter = folderAdapter;
        adapter.setData(loadResult);
        int itemCount = adapter.getItemCount();
        // With no items, the add menu item is hidden and adding is reached through the empty-state
        // button; otherwise the menu item returns and the list is shown.
        if (itemCount == 0) {
            // 列表为空时隐藏添加菜单并展示空状态
            addMenuItem.setVisible(false);
            emptyStateHelper.showEmpty();
        } else {
            addMenuItem.setVisible(true);
            emptyStateHelper.showList();
        }
    }
}
