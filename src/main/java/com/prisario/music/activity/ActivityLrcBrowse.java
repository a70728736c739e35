/*
 * Lets the user walk a directory tree held by DirectoryBrowser and shows the current folder's
 * files in a vertical list, with the folder name above it. The Music item passed through launch is
 * read back in checkIntentMusic under the same "KEY_MUSIC" key. refreshDirectory redraws the label
 * and list whenever the browser's position changes. Back presses climb one level and restore a
 * saved scroll position, keyed by directory depth, from pathStack. The normal back behaviour runs
 * only when the browser cannot climb any further.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.browser.DirectoryBrowser;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.LogConfig;
import util.StatusBarUtil;

public class ActivityLrcBrowse extends BaseActivity {
    Music music;
    DirectoryBrowser browser;
    /**
     * Scroll positions keyed by directory depth; onBackPressed reads and removes the entry for the
     * depth it returns to.
     */
    SparseArray<ScrollState> pathStack = new SparseArray<ScrollState>();
    MusicRecyclerView recyclerView;
    private TextView dirLabel;
    private FileBrowserAdapter adapter;
    LinearLayoutManager layoutManager;

    public static void launch(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLrcBrowse.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(view.findViewById(com.eliferun.music.R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(com.eliferun.music.R.id.toolbar);
        toolbar.setNavigationIcon(com.eliferun.music.R.drawable.ic_back_24dp);
        toolbar.setTitle(com.eliferun.music.R.string.file_choose);
        toolbar.setNavigationOnClickListener(new ToolbarBackListener(this));
        browser = new DirectoryBrowser(getApplicationContext());
        dirLabel = (TextView) findViewById(com.eliferun.music.R.id.lrc_browser_dir);
        recyclerView = (MusicRecyclerView) findViewById(com.eliferun.music.R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileBrowserAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // refreshDirectory uses browser, dirLabel and adapter, so it has to run after all three
        // are assigned above.
        refreshDirectory();
        refreshSkinList();

    }


    /**
     * Reads both the name and the file list from the browser's current directory, so it must be
     * called after every reset or goBack to keep the label and list in step.
     */
    final void refreshDirectory() {
        dirLabel.setText(browser.getCurrent().getName());
        adapter.setData(browser.getFiles());
    }

    @Override
    protected final boolean checkIntentMusic(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // When no Music arrived in the intent this returns true at once; only when one is present
        // does the base class decide.
        return music == null || super.checkIntentMusic(savedInstanceState);
    }

    @Override
    protected final int getLayoutId() {
        return com.eliferun.music.R.layout.activity_lrc_browser;
    }

    /**
     * Returns the browser to its starting directory and redraws the label and list from there.
     */
    public final void resetDirectory() {
        browser.reset();
        refreshDirectory();
    }

    @Override
    public void onBackPressed() {
        // goBack returning false means there is no parent to move to, so the else branch hands the
        // key to the default back handling.
        if (browser.goBack(browser.getCurrent())) {
            refreshDirectory();
            int depth = browser.getCurrent().getDepth();
            if (LogConfig.DEBUG) {
                Log.e("ActivityBrowser", "back depth : " + depth);
            }
            // The entry is deleted once read so a later return to the same depth cannot reuse it;
            // for example, going back to depth 2 scrolls to the position stored under key 2 and
            // then drops that key.
            ScrollState state = pathStack.get(depth, null);
            pathStack.delete(depth);
            if (state != null) {
                layoutManager.scrollToPositionWithOffset(state.position, state.offset);
            }
        } else {
            super.onBackPressed();
        }
    }
}
