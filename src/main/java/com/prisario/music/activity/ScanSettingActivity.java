/*
 * Lets the user browse the device's folders and tick folders to scan, then returns the ticked
 * paths to the caller. PathNavigator walks the folder tree, calls onFolderChanged with each new
 * folder's entries, and FolderAdapter shows them through FolderViewHolder. The ticked paths live
 * in selectedPaths, seeded from the "selectPaths" extra in initData and returned under the same
 * key when the scan button is pressed. Each row's song count comes from the music sets that
 * refreshList loads on a background thread into folderSets.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import folder.FolderEntry;
import folder.FolderFactory;
import browser.FolderItem;
import folder.FolderNavigationListener;
import folder.PathNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.DensityUtils;
import util.DrawableFactory;
import util.ListUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.theme3.DialogTags;
import app.core.MusicSetHelper;

import image.ImageLoader;
import app.image.ImageOptions;

import skin.Theme;
import theme.ThemeManager;

import executor.BackgroundExecutor;
import data.MusicManager;

public class ScanSettingActivity extends BaseActivity implements FolderNavigationListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private PathNavigator pathNavigator;
    private FolderAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced only inside runOnUiThread and read during binds, so it is touched only on the UI
     * thread.
     */
    private final List folderSets = new ArrayList();
    /**
     * A set, so ticking a path twice keeps one entry, and insertion order carries through to the
     * returned list.
     */
    private final Set selectedPaths = new LinkedHashSet<>();

    private static final class FolderItemFactory extends FolderFactory {
        @Override
        public FolderEntry createFolder(FolderItem parent, File file) {
            // Returns null for plain files and hidden directories, and builds a FolderItem with
            // name and absolute path for every other directory.
            if (!file.isDirectory() || file.isHidden()) return null;
            FolderItem folderItem = new FolderItem(parent);
            folderItem.setName(file.getName());
            folderItem.setPath(file.getAbsolutePath());
            return folderItem;
        }
    }

    /**
     * The paths travel under "selectPaths", which initData reads back and the scan button writes
     * into the result.
     */
    public static void start(Activity activity, ArrayList selectedPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", selectedPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void refreshList() {
        // Loads the sets off the UI thread, then swaps them in on the UI thread. A null result
        // leaves the previous sets and counts in place.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                final ArrayList sets = MusicManager.getInstance().getMusicSets(-6);
                // Paths end with a separator so prefix matching only hits whole folders
                if (sets != null) for (MusicSet s : (ArrayList<MusicSet>) sets) {
                    if (s.getPath() != null && !s.getPath().endsWith("/")) {
                        s.setPath(s.getPath() + "/");
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (sets != null) {
                            folderSets.clear();
                            folderSets.addAll(sets);
                            // Redraws every row so the song counts reflect the new sets.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScanSettingActivity.this.onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Finishes with RESULT_OK and an ArrayList copy of the ticked paths in insertion order.
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("selectPaths", new ArrayList(selectedPaths));
                ScanSettingActivity.this.setResult(Activity.RESULT_OK, data);
                ScanSettingActivity.this.finish();
            }
        });
        pathNavigator = new PathNavigator(new FolderItemFactory());
        final ScanSettingActivity activity = this;
        // Returns true, after a toast, for a folder with zero subfolders, and false for any other
        // folder.
        pathNavigator.setEnterInterceptor((parent, folder) -> {
            if (folder.getSubfolderCount() == 0) {
                ToastUtil.show(activity, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        pathNavigator.setListener(this);
        pathNavigator.setSelectionListener(this);
        // The navigator starts before the song counts arrive, so rows can first show counts from
        // an empty set list until refreshList's UI-thread step redraws them.
        pathNavigator.start();
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }


    @Override
    protected boolean initData(Bundle bundle) {
        Intent data = getIntent();
        // A missing intent or extra leaves the selection empty.
        if (data != null) {
            ArrayList strings = data.getStringArrayListExtra("selectPaths");
            if (strings != null) {
                selectedPaths.addAll(strings);
            }
        }
        return super.initData(bundle);
    }

    @Override
    public boolean applyViewSkin(Theme theme, Object tag, View view) {
        // Only views tagged "scanButton" get the rounded background and text color built from the
        // theme. Returning true stops the default skinning for them, and all other tags fall
        // through to the base class.
        if ("scanButton".equals(tag)) {
            Drawable rectNormal = DrawableFactory.createRoundRectDrawable(1000, DensityUtils.dipToPx(view.getContext(), 1.5f), theme.getPrimaryColor(), theme.getAccentColor());
            ViewUtil.setBackground(view, rectNormal);
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyViewSkin(theme, tag, view);
    }

    @Override
    public void onSkinChanged(Theme theme) {
        super.onSkinChanged(theme);
        ThemeManager.getInstance().applyTagTheme(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    /**
     * Back first moves up one folder, and leaves the activity only when goBack reports there is
     * nothing to go back to.
     */
    public void onBackPressed() {
        if (!pathNavigator.goBack()) {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        if (pathNavigator != null) {
            pathNavigator.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFolderChanged(FolderItem state, boolean isRoot) {
        // The root shows the fixed title with no subtitle, and any other folder shows its name and
        // full path. Scroll is restored only when the isRoot argument is set; this pairs with
        // saveScroll in onClick.
        if (state.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(state.getName());
            toolbar.setSubtitle(state.getPath());
        }
        adapter.setItems(state.getItems());
        if (isRoot) {
            pathNavigator.restoreScroll(layoutManager);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private SelectBox checkBox;
        private ImageView iconView;
        private TextView titleView;
        private TextView extraView;
        private FolderEntry item;

        FolderViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.scan_setting_item_checkbox);
            iconView = view.findViewById(R.id.scan_setting_item_image);
            titleView = view.findViewById(R.id.scan_setting_item_title);
            extraView = view.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up the songs of every set whose path starts with this path plus "/". For
         * "/sdcard/Music", this counts sets at "/sdcard/Music/" and "/sdcard/Music/Rock/" but not
         * "/sdcard/Music2/". That works because refreshList gave every set path a trailing slash.
         */
        private int countSongs(String path) {
            int count = 0;
            for (MusicSet s : (List<MusicSet>) folderSets) {
                if (s.getPath() != null && s.getPath().startsWith(path + "/")) {
                    count += s.getSongCount();
                }
            }
            return count;
        }

        public void bind(FolderEntry item) {
            this.item = item;
            // Icons are loaded only for folder entries, using the item's own icon when it is
            // non-zero and the default otherwise.
            if (item.isFolder()) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.getIcon() != 0) {
                    ImageLoader.load(iconView, folderItem.getIcon());
                } else {
                    ImageLoader.load(iconView, ImageOptions.defaultIcon());
                }
            }
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetHelper.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onClick(View v) {
            if (item.isFolder()) {
                // The scroll is saved before entering, so coming back can restore it.
                pathNavigator.saveScroll(layoutManager);
                pathNavigator.navigateTo((FolderItem) item, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean changed, boolean animated) {
            // Only real changes touch the set. The third argument decides the direction: true adds
            // the row's path and false removes it.
            if (changed) {
                if (animated) {
                    selectedPaths.add(item.getPath());
                } else {
                    selectedPaths.remove(item.getPath());
                }
            }
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return ListUtils.size(items);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The skin is applied on every bind, before the row's content is filled in.
            ThemeManager.getInstance().applySkin(viewHolder.itemView);
            ((FolderViewHolder) viewHolder).bind((FolderEntry) items.get(position));
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }
}
