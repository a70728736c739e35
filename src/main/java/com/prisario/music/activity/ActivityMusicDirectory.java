/*
 * Groups every track of the library by the folder that holds it, off the main thread, and then
 * lets the user walk that folder tree one level at a time. loadInBackground builds the folder map.
 * onDataLoaded stores it in folders, works out rootPath and picks the folder to show. showFolder
 * turns one folder into rows of subfolders followed by tracks. Clicks and Back only move
 * currentPath and call showFolder again, while refreshData repeats the whole load.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.audio.AudioController;
import app.dialog.MusicMenuDialog2;
import app.directory.DirectoryClickListener;
import app.directory.DirectoryItem;
import app.directory.DirectoryMusicItem;
import app.directory.DirectorySetItem;
import app.library.ui.RecyclerEmptyModel;
import data.MusicManager;
import ui.adapter.DirectoryAdapter;
import util.StatusBarUtil;

/**
 * The library's tracks as a folder tree: it opens at the deepest folder holding all of them and
 * lists its subfolders (with their counts), then its own tracks. A tap opens a folder or plays
 * the folder's tracks from the one tapped; Back goes up a level.
 */
public class ActivityMusicDirectory extends BaseActivity implements DirectoryClickListener {
    /**
     * Shows currentPath above the list.
     */
    private TextView pathView;
    private DirectoryAdapter adapter;
    private RecyclerEmptyModel emptyView;
    /**
     * The library's tracks by the path of their folder.
     */
    private Map<String, List<Music>> folders = new HashMap<>();
    /**
     * The deepest folder that every music folder lies in; it is null while the library has no
     * tracks.
     */
    private String rootPath;
    /**
     * The folder on screen; it is null before the first load, and it survives reloads so a refresh
     * can keep the user where they are.
     */
    private String currentPath;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityMusicDirectory.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        pathView = findViewById(R.id.directory_path);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, findViewById(R.id.layout_list_empty));
        // The list shows its loading state until onDataLoaded turns it off.
        emptyView.setLoading(true);
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        // Keys are the parent path of each track's file, and values are the tracks in the order
        // getMusicList returns them; for example, /sdcard/Music/a.mp3 and /sdcard/Music/b.mp3 both
        // land under /sdcard/Music.
        Map<String, List<Music>> map = new HashMap<>();
        for (Music music : MusicManager.getInstance().getMusicList(MusicSet.ALL)) {
            String folder = new File(music.getPath()).getParent();
            List<Music> list = map.get(folder);
            if (list == null) {
                list = new ArrayList<>();
                map.put(folder, list);
            }
            list.add(music);
        }
        return map;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        emptyView.setLoading(false);
        // The new map replaces the old one whole, and rootPath is reset so that a reload works it
        // out again from the new folders.
        folders = (Map<String, List<Music>>) result;
        rootPath = null;
        // The root starts at whichever folder comes first and is raised to its parent until each
        // later folder lies inside it. For example, starting from /sdcard/Music/Rock, the folder
        // /sdcard/Podcasts fails against /sdcard/Music/Rock/ and /sdcard/Music/, then matches
        // /sdcard/, so the root becomes /sdcard.
        for (String folder : folders.keySet()) {
            if (rootPath == null) {
                rootPath = folder;
            }
            // Climbs until the folder lies under the root.
            while (!folder.equals(rootPath) && !folder.startsWith(prefixOf(rootPath))) {
                rootPath = new File(rootPath).getParent();
            }
        }
        // A reload stays in the open folder while it still holds music.
        boolean keep = currentPath != null && rootPath != null && currentPath.startsWith(rootPath)
                && (folders.containsKey(currentPath) || !childFolders(currentPath).isEmpty());
        showFolder(keep ? currentPath : rootPath);
    }

    /**
     * A trailing slash makes the prefix test match whole folder names only, so /sdcard/Music/ does
     * not take in /sdcard/Music2; a path already ending in a slash, such as /, is used as is.
     */
    private static String prefixOf(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The paths of the direct subfolders of path that hold music somewhere below, by name.
     */
    private TreeSet<String> childFolders(String path) {
        // Sorted with case ignored, so Alpha, beta and Gamma come in that order.
        TreeSet<String> children = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String prefix = prefixOf(path);
        for (String folder : folders.keySet()) {
            if (folder.startsWith(prefix)) {
                // The path is cut at the first slash after the prefix, so a deeper folder counts
                // as the child it lies in. Under /sdcard, the folder /sdcard/Music/Rock yields
                // /sdcard/Music, and /sdcard/Music itself yields itself.
                int end = folder.indexOf('/', prefix.length());
                children.add(end < 0 ? folder : folder.substring(0, end));
            }
        }
        return children;
    }

    private void showFolder(String path) {
        currentPath = path;
        List<DirectoryItem> items = new ArrayList<>();
        // A null path, meaning no tracks at all, leaves the list empty and shows the empty view.
        if (path != null) {
            for (String child : childFolders(path)) {
                DirectorySetItem item = new DirectorySetItem(new File(child).getName(), child, 0);
                List<Music> tracks = folders.get(child);
                // A folder row shows the tracks lying directly in it and the count of its own
                // subfolders; a folder holding only subfolders has no map entry and shows 0
                // tracks.
                item.setCounts(tracks == null ? 0 : tracks.size(), childFolders(child).size());
                items.add(item);
            }
            List<Music> tracks = folders.get(path);
            if (tracks != null) {
                for (Music music : tracks) {
                    items.add(new DirectoryMusicItem(music));
                }
            }
        }
        pathView.setText(path);
        adapter.setItems(items);
        emptyView.setEmpty(items.isEmpty());
    }

    @Override
    public void onItemClick(DirectorySetItem set, View view) {
        showFolder(set.getPath());
    }

    @Override
    public void onItemClick(DirectoryMusicItem item, View view) {
        if (view.getId() == R.id.music_item_menu) {
            // The menu gets the tapped track together with the open folder as a FOLDER set, sized
            // by its track count.
            MusicSet folder = new MusicSet(MusicSet.FOLDER, currentPath, folders.get(currentPath).size());
            MusicMenuDialog2.newInstance(item.getMusic(), folder).show(getSupportFragmentManager(), null);
        } else {
            // Plays a copy of the open folder's tracks, starting at the tapped one, so the queue
            // does not share the list held in folders.
            AudioController.getInstance().setMusicAndPlay(new ArrayList<>(folders.get(currentPath)), item.getMusic(), 2);
        }
    }

    @Override
    public void onMusicUpdate(Music music) {
        if (adapter != null) {
            // Marks the playing track in the rows; nothing happens while the adapter has not been
            // made yet.
            adapter.setCurrentMusic(music);
        }
    }

    /**
     * The library changed: the tree is built again.
     */
    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time while the screen is below the root; at the root, or
        // with nothing loaded, it leaves the screen.
        if (currentPath != null && !currentPath.equals(rootPath)) {
            showFolder(new File(currentPath).getParent());
            return;
        }
        super.onBackPressed();
    }
}
