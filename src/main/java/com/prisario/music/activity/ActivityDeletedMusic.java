/*
 * Lists the music of a MusicSet built in initData and lets the user select rows to either restore
 * them or delete their source files. initView wires a toolbar with a select-all toggle, a
 * MusicEditAdapter and an empty-state helper, then calls refreshData. The list comes from
 * loadInBackground and is applied in onLoadFinished. The adapter reports selection changes through
 * onSelectedCountChanged, which keeps the title and the select-all icon in step. Restore runs on
 * BackgroundExecutor and deletion goes through MusicTaskHelper; both show a waiting dialog that is
 * hidden when they finish and again in onDestroy.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.core.DialogStyles;
import app.library.ui.RecyclerEmptyModel;
import app.theme3.DialogTags;
import ui.adapter.MusicEditAdapter;
import ui.adapter.SelectionCountListener;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import operation.MusicListItem;
import operation.MusicTaskHelper;

import java.util.ArrayList;
import java.util.List;

import task.OperationItem;
import task.TaskManager;

import callback.OperationCallback;

import loading.WaitingDialog;

import theme.RippleColors;
import skin.Theme;
import theme.ThemeManager;

import util.AppConfig;
import util.ColorUtil;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

import dialog.DialogHelper;
import dialog.DialogUtils;

public class ActivityDeletedMusic extends BaseActivity implements SelectionCountListener, View.OnClickListener {

    /**
     * Set in initData, then passed to the adapter and used by loadInBackground. It must exist
     * before initView builds the adapter.
     */
    private MusicSet musicSet;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private ImageView selectAllView;
    private MusicEditAdapter adapter;
    private RecyclerEmptyModel emptyViewHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    /**
     * Styles views by tag. The select-all icon gets a tint list whose colour pair switches when
     * the theme's selected and accent colours are equal. The delete button gets a translucent
     * background and text colour chosen by light or dark theme. The restore button gets white text
     * on the accent colour. Each branch returns true even when the view is not a TextView, so
     * these tags never reach super.
     */
    @Override
    public boolean applyViewTag(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ColorStateList csl;
            if (theme.getSelectedColor() == theme.getAccentColor()) {
                csl = ColorUtil.createStateList(theme.getNormalColor(), theme.getPressedColor());
            } else {
                csl = ColorUtil.createStateList(theme.getPressedColor(), theme.getAccentColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, csl);
            return true;
        }
        if ("deleteButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xDE000000 : 0xCCFFFFFF);
                ViewUtil.setBackground(view, DrawableFactory.createRoundRectDrawable(
                        theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, RippleColors.getRippleColor(theme.isLightTheme()), 1000));
            }
            return true;
        }
        if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xFFFFFFFF);
                ViewUtil.setBackground(view, DrawableFactory.createRoundRectDrawable(
                        theme.getAccentColor(), RippleColors.getRippleColor(false), 1000));
            }
            return true;
        }
        return super.applyViewTag(theme, tag, view);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(contentView.findViewById(R.id.status_bar_space));

        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The select-all control is inflated separately and added at the toolbar's end, centred
        // vertically, so it sits beside the title.
        View selectAllParent = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams actionBarLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        toolbar.addView(selectAllParent, actionBarLayoutParams);

        selectAllView = (ImageView) selectAllParent.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Switches between the list and the empty layout from the ViewStub; onLoadFinished decides
        // which one shows.
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setText2(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);

        // Loads the list at once so the screen is filled on first show.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, DialogTags.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        musicSet = new MusicSet(-15);
        return super.initData(savedInstanceState);
    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // The selection is copied so later changes to it do not alter the list handed to
            // restore. An empty selection only shows a toast.
            ArrayList<Music> selectedList = new ArrayList<>(adapter.getSelectedMusic());
            if (selectedList.isEmpty()) {
                ToastUtil.showToast(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(selectedList);
        } else if (id == R.id.delete_source_file) {
            // Same copy and empty check as restore, but the list goes to the delete confirmation.
            ArrayList<Music> selectedList = new ArrayList<>(adapter.getSelectedMusic());
            if (selectedList.isEmpty()) {
                ToastUtil.showToast(this, R.string.select_musics_empty);
                return;
            }
            confirmDeleteSourceFiles(selectedList);
        } else if (id == R.id.main_info_selectall) {
            // The toggle acts only when the list has rows. Its new selected state is applied to
            // every row, and onSelectedCountChanged then sets the icon from the real count.
            if (adapter.getItemCount() != 0) {
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any waiting dialog still showing so it does not outlive the activity.
        hideWaitingDialog();
        super.onDestroy();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // Returns the set's musics from MusicManager; onLoadFinished expects this value to be a
        // List<Music>.
        return MusicManager.getInstance().getMusicsInSet(musicSet);
    }

    @Override
    protected void onLoadFinished(Object arg1, Object result) {
        List<Music> musics = (List<Music>) result;
        adapter.setMusicList(musics);
        // The empty check uses the adapter's count after setMusicList, so an empty result shows
        // the empty layout instead of the list.
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.showList();
        }
    }

    /**
     * Clears both the row selection and the select-all icon; called after a restore completes.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // Select-all shows checked only when at least one row exists and every row is selected, so
        // zero of zero stays unchecked. The singular title is used only for a count of exactly 1;
        // zero and counts like 3 use the plural string.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        if (count == 1) {
            toolbar.setTitle(getString(R.string.select_music, count));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, count));
        }
    }

    /**
     * Sets delete status 1 on every chosen music on the UI thread, then runs restoreDeletedMusics
     * on a background thread. When that returns, the UI thread hides the dialog, shows a toast,
     * tells AudioController the playlist changed and clears the selection.
     */
    private void restoreMusics(final List<Music> musics) {
        showWaitingDialog();
        for (Music music : musics) {
            music.setDeleteStatus(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().restoreDeletedMusics(musics);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitingDialog();
                        ToastUtil.showToast(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyPlayListChanged();
                        resetSelection();
                    }
                });
            }
        });
    }

    /**
     * Deletion starts only from the positive button, which first dismisses the dialog; the cancel
     * button has no listener here.
     */
    private void confirmDeleteSourceFiles(final ArrayList<Music> musics) {
        DialogHelper.Builder builder = DialogStyles.createDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismiss();
                deleteSourceFiles(musics);
            }
        };
        DialogHelper.show(this, builder);
    }

    /**
     * Deletes the files through MusicTaskHelper with two callbacks: onOperationEnd runs for each
     * item, and onResult receives the items with the success count and hides the waiting dialog.
     */
    private void deleteSourceFiles(List<Music> musics) {
        showWaitingDialog();
        MusicTaskHelper.deleteMusics(musics, new OperationCallback() {

            @Override
            public void onOperationEnd(Context context, OperationItem operationItem, boolean result) {
                super.onOperationEnd(context, operationItem, result);
                // For each successful item whose music still has delete status 0, the status
                // becomes 2 with the current time and is saved with updateMusicStatus. Items in
                // any other status are left unchanged.
                if (result) {
                    Music music = ((MusicListItem) operationItem.getData()).getMusic();
                    if (AppConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getName());
                    }
                    if (music.getDeleteStatus() == 0) {
                        music.setDeleteStatus(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        MusicManager.getInstance().updateMusicStatus(music, 0);
                    }
                }
            }
        }, new TaskManager.ResultListener() {
            @Override
            public void onResult(List operationItems, int successCount) {
                hideWaitingDialog();
                // The playlist is reported changed only when at least one item succeeded; the
                // dialog is hidden either way.
                if (successCount > 0) {
                    if (AppConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + successCount);
                    }
                    AudioController.getInstance().notifyPlayListChanged();
                }
            }
        });
    }

    private void showWaitingDialog() {
        WaitingDialog.show(this, getString(R.string.common_waiting));
    }

    /**
     * Uses the same DialogUtils.dismiss call that closes the delete confirmation dialog.
     */
    private void hideWaitingDialog() {
        DialogUtils.dismiss();
    }
}
