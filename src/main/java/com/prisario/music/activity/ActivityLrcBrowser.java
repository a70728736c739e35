/*
 * Lets the user browse device folders and pick a .lrc file to attach to the song passed in the
 * intent. BrowserPresenter holds the navigation state: the current folder and a saved scroll
 * position. It reports each loaded folder back through onFolderLoaded, which updates the toolbar
 * and feeds the folder's children to LrcAdapter; FileItemFactory decides which files become rows.
 * Tapping a folder saves the scroll position and opens that folder. Tapping a lyric file hands its
 * path to LyricLoader.renameMusic and closes the picker activities, and a long press opens a
 * dialog for the file. Back presses go to the presenter first and leave the activity only when the
 * presenter does not handle them.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.IntentUtils;

import browser.BrowserPresenter;
import browser.BrowserView;
import browser.FileItem;
import browser.FolderItem;
import browser.ItemFactory;
import browser.LyricFileItem;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.LyricFileDialog;

import image.ImageLoader;
import app.image.ImageOptions;

import java.io.File;
import java.util.List;

import dialog.MusicListener;

import app.lyric.LyricLoader;

import app.theme3.DialogTags;

import skin.Theme;
import theme.ThemeManager;

import app.library.ui.RecyclerEmptyModel;

import util.StatusBarUtil;
import util.ToastUtil;

public class ActivityLrcBrowser extends BaseActivity implements BrowserView {
    private BrowserPresenter presenter;
    private LinearLayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private LrcAdapter lrcAdapter;
    private Music music;
    private Toolbar toolbar;

    /**
     * Unsupported songs get a toast and no activity is opened; otherwise the song travels as the
     * "KEY_MUSIC" parcelable extra that initData reads back.
     */
    public static void start(Context context, Music item) {
        if (IntentUtils.isUnsupported(item)) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            Intent intent = new Intent(context, ActivityLrcBrowser.class);
            intent.putExtra("KEY_MUSIC", item);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the presenter to open the folder it is showing again, so the list is rebuilt from what
     * is on disk now.
     */
    public void reload() {
        this.presenter.openFolder(this.presenter.getCurrentFolder(), false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.file_choose);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLrcBrowser.this.onBackPressed();
            }
        });
        this.recyclerView = findViewById(R.id.recyclerview);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.lrcAdapter = new LrcAdapter(getLayoutInflater());
        this.recyclerView.setAdapter(this.lrcAdapter);
        // RecyclerEmptyModel switches between the list and the empty layout inflated from the
        // stub; onFolderLoaded decides which is shown after each load.
        this.emptyView = new RecyclerEmptyModel(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        this.emptyView.setText2(getString(R.string.no_lrc_1));
        // The factory, activity and view are all set before loadRoot, so the very first load can
        // already filter files and report its result to this activity.
        this.presenter = new BrowserPresenter(new FileItemFactory());
        this.presenter.setActivity(this);
        this.presenter.setView(this);
        this.presenter.loadRoot();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().setTag(this.recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            toolbar2.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            this.music = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (this.music != null) {
            return super.initData(savedInstanceState);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance to handle back, and the activity closes only when
        // back() returns false.
        if (!this.presenter.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is only created in initView, so it can still be null here.
        if (this.presenter != null) {
            this.presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFolderLoaded(FolderItem fileFolder, boolean restoreScroll) {
        // The root gets a fixed title and no subtitle; any other folder shows its name with its
        // absolute path below, e.g. "Lyrics" over "/storage/emulated/0/Lyrics".
        if (fileFolder.isRoot()) {
            this.toolbar.setTitle(R.string.scan_specified_folder);
            this.toolbar.setSubtitle(null);
        } else {
            this.toolbar.setTitle(fileFolder.getName());
            this.toolbar.setSubtitle(fileFolder.getPath());
        }
        this.lrcAdapter.setItems(fileFolder.getChildren());
        // The item count is checked after setItems, so an empty folder or a null child list shows
        // the empty layout instead of a blank list.
        if (this.lrcAdapter.getItemCount() > 0) {
            this.emptyView.showList();
        } else {
            this.emptyView.showEmpty();
        }
        if (restoreScroll) {
            this.presenter.restoreScroll(this.layoutManager);
        }
    }

    /**
     * Rows come from a raw List of FileItem that stays null until the first setItems; getItemCount
     * reports zero rows for that case.
     */
    private class LrcAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        LrcAdapter(LayoutInflater inflater2) {
            this.inflater = inflater2;
        }

        @Override
        public LrcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LrcViewHolder(this.inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List items2) {
            this.items = items2;
            // The whole list is replaced at once, so every row is rebound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.items != null) {
                return this.items.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The current theme is applied to the row view on each bind, before the item's icon
            // and name are filled in.
            ThemeManager.getInstance().applyViewTheme(holder.itemView);
            ((LrcViewHolder) holder).bind((FileItem) this.items.get(position));
        }
    }

    // Lists folders and .lrc files only; hidden files are skipped.
    private static final class FileItemFactory extends ItemFactory {
        @Override
        public FileItem createItem(FolderItem parent, File file) {
            if (file.isHidden()) {
                return null;
            }
            if (file.isDirectory()) {
                FileItem item = new FolderItem(parent);
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            } else if (!file.getName().toLowerCase().endsWith(".lrc")) {
                return null;
            } else {
                FileItem item2 = new LyricFileItem(parent);
                item2.setName(file.getName());
                item2.setPath(file.getAbsolutePath());
                return item2;
            }
        }
    }

    /**
     * Each holder keeps the item it was last bound to, so the click and long-click handlers act on
     * that row's file or folder.
     */
    private class LrcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        FileItem item;
        ImageView imageView;
        TextView titleView;

        LrcViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.lrc_browser_item_image);
            this.titleView = itemView.findViewById(R.id.lrc_browser_item_title);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(FileItem itemData) {
            this.item = itemData;
            // Only folders can supply their own icon; a result of 0, whether from a non-folder or
            // from a folder without an icon, falls back to the default folder or file icon.
            int rId = 0;
            if (itemData.isFolder()) {
                rId = ((FolderItem) itemData).getIconRes();
            }
            if (rId == 0) {
                rId = ImageOptions.getDefaultIcon(itemData.isFolder());
            }
            ImageLoader.loadImage(this.imageView, rId);
            this.titleView.setText(itemData.getName());
        }

        @Override
        public void onClick(View view) {
            if (this.item.isFolder()) {
                // The scroll position is saved before the folder is opened, so the presenter can
                // restore it when navigating back.
                ActivityLrcBrowser.this.presenter.saveScroll(ActivityLrcBrowser.this.layoutManager);
                ActivityLrcBrowser.this.presenter.openFolder((FolderItem) this.item, false);
                return;
            }
            // The chosen .lrc path is linked to the song, and the picker activities then close.
            LyricLoader.renameMusic(ActivityLrcBrowser.this.music, this.item.getPath());
            // Every registered listener that is an ActivityLrcBrowser or an ActivityLyricList is
            // finished, so both the picker and the lyric list it was opened from close together.
            for (MusicListener listener : AudioController.getInstance().getListeners()) {
                if (listener instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) listener).finish();
                } else if (listener instanceof ActivityLyricList) {
                    ((ActivityLyricList) listener).finish();
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Folders return false, so a long press on them is not consumed and opens nothing.
            if (this.item.isFolder()) {
                return false;
            }
            // The list item is copied into a LyricFile with the same name and path, because
            // LyricFileDialog takes that type.
            LyricFile lyricFile = new LyricFile();
            lyricFile.setName(this.item.getName());
            lyricFile.setPath(this.item.getPath());
            LyricFileDialog.newInstance(lyricFile).show(ActivityLrcBrowser.this.getSupportFragmentManager(), null);
            return true;
        }
    }
}
