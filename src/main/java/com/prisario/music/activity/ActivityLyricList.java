/*
 * Lists the .lrc files found beside a track and in the app's lyrics folder, and lets the user pick
 * one. start opens the screen only for a supported track. initView sets up the toolbar, a
 * RecyclerView adapter over the shared files list and the empty view, then calls reload. reload
 * scans both folders on a background thread into a separate list, swaps it into files on the main
 * thread, and shows either the list or the empty state. Each Holder keeps the file it was bound
 * to, and its tap and long-press listeners act on that file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.IntentUtils;
import app.image.ImageOptions;
import app.library.ui.RecyclerEmptyModel;
import app.lyric.LyricLoader;
import dialog.LyricFileDialog;
import executor.BackgroundExecutor;
import image.ImageLoader;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * The lyric files near a track (its folder and the app's lyric folder) to bind one to it; the
 * menu opens the folder browser for any other file. A long press renames or deletes a file.
 */
public class ActivityLyricList extends BaseActivity {
    private Music music;
    private RecyclerEmptyModel emptyView;
    private final List<LyricFile> files = new ArrayList<>();
    private RecyclerView.Adapter<Holder> adapter;

    public static void start(Context context, Music music) {
        // An unsupported track never reaches the screen; a toast is shown instead.
        if (IntentUtils.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            Intent intent = new Intent(context, ActivityLyricList.class);
            intent.putExtra("KEY_MUSIC", music);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    /** Without a music the screen closes. */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("KEY_MUSIC");
        // The || short-circuits, so the base initData runs only when a music is present.
        return music == null || super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.file_choose);
        toolbar.setSubtitle(music.getTitle());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_browse) {
                // Every menu item is reported as handled, though only the browse item does
                // anything.
                ActivityLrcBrowser.start(this, music);
            }
            return true;
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(getLayoutInflater().inflate(R.layout.activity_lrc_browser_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                holder.bind(files.get(position));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.no_lrc_1));
        // Runs last because its main-thread step uses adapter and emptyView, which are set just
        // above.
        reload();
    }

    /** Lists the files again, off the main thread. */
    public void reload() {
        BackgroundExecutor.execute(() -> {
            List<LyricFile> found = new ArrayList<>();
            // The track's own folder is listed first, then the app's lyrics folder; a file name
            // present in both shows up twice.
            addLyricFiles(found, new File(music.getPath()).getParentFile());
            addLyricFiles(found, getExternalFilesDir("lyrics"));
            // files, which the adapter reads, changes only here on the main thread, so the adapter
            // never sees a half-built list.
            runOnUiThread(() -> {
                files.clear();
                files.addAll(found);
                adapter.notifyDataSetChanged();
                if (files.isEmpty()) {
                    emptyView.showEmpty();
                } else {
                    emptyView.showList();
                }
            });
        });
    }

    private static void addLyricFiles(List<LyricFile> out, File folder) {
        // listFiles returns null for a folder that is missing or unreadable, and getParentFile or
        // getExternalFilesDir can give null; in both cases nothing is added.
        File[] list = folder == null ? null : folder.listFiles();
        if (list != null) {
            for (File file : list) {
                // The extension check ignores case, so Song.LRC matches; folders are skipped even
                // when their names end in .lrc.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".lrc")) {
                    LyricFile lyricFile = new LyricFile();
                    lyricFile.setName(file.getName());
                    lyricFile.setPath(file.getAbsolutePath());
                    out.add(lyricFile);
                }
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleView;
        /**
         * Set on every bind and read when a row is clicked, so a recycled holder acts on the file
         * it now shows.
         */
        private LyricFile file;

        Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.lrc_browser_item_image);
            titleView = itemView.findViewById(R.id.lrc_browser_item_title);
            // A tap binds the file to the track and closes the screen.
            itemView.setOnClickListener(v -> {
                LyricLoader.renameMusic(music, file.getPath());
                finish();
            });
            itemView.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so the tap listener does not also bind
                // the file.
                LyricFileDialog.newInstance(file).show(getSupportFragmentManager(), null);
                return true;
            });
        }

        void bind(LyricFile file) {
            this.file = file;
            // Every row gets the same default icon; only the title comes from the file.
            ImageLoader.loadImage(imageView, ImageOptions.getDefaultIcon(false));
            titleView.setText(file.getName());
        }
    }
}
