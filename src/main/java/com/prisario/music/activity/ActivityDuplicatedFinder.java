/*
 * Runs a duplicate-song scan through DuplicateMusicViewModel and shows its progress, then the
 * grouped results. Two LiveData values drive the UI. The result state switches the ViewFlipper
 * between the scan page (child 0) and the list page (child 1), and the selection set updates the
 * select-all label, the adapter's item states and the delete button. Clicks never change views
 * directly: they call the view model and wait for the observers to repaint. The scan is started
 * only when the view model is not already scanning, and back is intercepted while a scan is
 * loading.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.ScaledSquare;
import com.prisario.music.view.square.SquareFrameLayout;

import java.util.ArrayList;
import java.util.Set;

import ui.adapter.DuplicatedFinderAdapter;

import app.core.DialogStyles;

import action.DialogBinding;

import dialog.DialogHelper;
import dialog.DialogUtils;

import app.dialog.CommonDialog;

import math.MathUtil;

import skin.Theme;

import app.library.ui.DuplicateMusicViewModel;
import app.library.ui.RecyclerEmptyModel;

import util.ColorUtil;
import util.DrawableFactory;
import util.ScreenUtil;
import util.StatusBarUtil;

public class ActivityDuplicatedFinder extends BaseActivity {
    private DuplicatedFinderAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private View selectLayout;
    private View selectAllView;
    private TextView selectText;
    private View deleteView;
    private ViewFlipper flipper;
    private TextView titleText, percentText;
    private MusicScanProgressView scanProgress;

    /**
     * Obtained through ViewModelProvider in initView, so it survives configuration changes. Every
     * listener and observer below reads from it, and it must be set before onBackPressed can run.
     */
    private DuplicateMusicViewModel viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    /**
     * Only a positive listener is attached. It dismisses the dialog first and then finishes the
     * activity, abandoning the running scan.
     */
    private void showExitDialog() {
        DialogHelper.Builder builder = DialogStyles.createDialog(this);
        builder.title = getString(R.string.exit);
        builder.content = getString(R.string.scan_interrupt);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.exit);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityDuplicatedFinder.this.finish();
            }
        };
        DialogHelper.show(this, builder);
    }

    @Override
    public void onBackPressed() {
        // A null value means nothing has been posted yet. In that case, and whenever loading is
        // false, back falls through to the normal behaviour.
        DuplicateMusicViewModel.DuplicateState state = viewModel.getResult().getValue();
        if (state != null && state.loading) {
            showExitDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Delegates to the view model. Any change it makes reaches the screen only through the
     * selection observer registered in initView.
     */
    public void refreshData() {
        viewModel.selectDuplicates();
    }

    @Override
    public boolean applyThemeTag(Theme theme, Object tag, View view) {
        // Returning true marks a tag as handled, so the base class does not style that view again.
        // Unknown tags go to super.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(theme.getThemeColor());
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createPressedColors(-1, -2130706433));
            // Both states use the same corner radius so the pressed shape matches the normal one.
            // Only the pressed fill color depends on whether the theme is light.
            Drawable normal = DrawableFactory.createFillStateDrawable(theme.getThemeColor(), 872415231, 1000.0f);
            int pressColor = theme.isLightTheme() ? 637534208 : 872415231;
            Drawable pressed = DrawableFactory.createRoundDrawable(1000.0f, pressColor);
            StateListDrawable background = new StateListDrawable();
            // StateListDrawable picks the first state set that matches, so the pressed entry has
            // to be added before the normal one or it would never show.
            background.addState(ColorUtil.STATE_PRESSED, pressed);
            background.addState(ColorUtil.STATE_NORMAL, normal);
            // Starts the drawable in the normal state before it is attached.
            background.setState(ColorUtil.STATE_NORMAL);
            view.setBackground(background);
            return true;
        }
        return super.applyThemeTag(theme, tag, view);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(DuplicateMusicViewModel.class);
        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicatedFinderAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);

        // Wraps the list with the empty-state ViewStub. The result observer below chooses between
        // showEmpty and showList.
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));

        selectLayout = rootView.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = rootView.findViewById(R.id.duplicated_finder_select_all);
        // Select-all does not touch any view itself. The label and the button's selected flag
        // update when the selection observer fires.
        selectAllView.setOnClickListener(v -> viewModel.selectAllButFirst());
        selectText = rootView.findViewById(R.id.duplicated_finder_select_text);
        deleteView = rootView.findViewById(R.id.duplicated_finder_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the selection is unset or empty. Otherwise the set is copied
                // into a new ArrayList and handed to CommonDialog with code 1.
                Set<Music> selection = viewModel.getSelection().getValue();
                if (selection == null || selection.isEmpty()) {
                    return;
                }
                CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusicList(new ArrayList<>(selection)))
                        .show(getSupportFragmentManager(), null);
            }
        });

        flipper = rootView.findViewById(R.id.duplicated_finder_flipper);
        titleText = rootView.findViewById(R.id.duplicated_finder_text);
        percentText = rootView.findViewById(R.id.duplicated_finder_percent);
        scanProgress = rootView.findViewById(R.id.duplicated_finder_progress);
        // The progress view is rescaled only when its parent is a SquareFrameLayout. Any other
        // parent keeps the layout's own size.
        if (scanProgress.getParent() instanceof SquareFrameLayout) {
            SquareFrameLayout parent = ((SquareFrameLayout) scanProgress.getParent());
            int width = ScreenUtil.getScreenWidthDp(this);
            float scale;
            // Widths of 320dp or less keep full size, widths above 600dp use 0.6, and widths in
            // between follow the curve described below.
            if (width <= 320) {
                scale = 1.0f;
            } else if (width <= 600) {
                // The ease-out curve 1 - (1 - u)^2 shrinks fast near 320dp and levels off toward
                // 600dp; at 460dp u is 0.5, so the scale is lerp(1.0, 0.6, 0.75) = 0.7.
                float u = MathUtil.inverseLerp(320.0f, 600.0f, width);
                // Flipping u and squaring it is what makes the curve ease out rather than in.
                u = 1.0f - u;
                scale = MathUtil.lerp(1.0f, 0.6f, 1.0f - u * u);
            } else {
                scale = 0.6f;
            }
            parent.setSquare(new ScaledSquare(scale));
        }

        viewModel.getResult().observe(this, state -> {
            // The observer fires on every progress post, so this branch runs many times during one
            // scan.
            if (state.loading) {
                // The flipper is switched only when another child is showing, so repeated progress
                // updates do not reset the displayed page.
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                scanProgress.startProgress();
                // progress is treated as zero-based. With progress 4 and total 10, the text is (4
                // + 1) / 10 * 100 = 50%. The guard also skips updates when total is 0.
                if (state.progress < state.total) {
                    percentText.setText(((int) (((float) (state.progress + 1)) / state.total * 100)) + "%");
                }
                if (state.currentMusic != null) {
                    titleText.setText(state.currentMusic.getTitle());
                }
            } else {
                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
                scanProgress.stopProgress();
                // The groups are set before the item count is checked, because the empty or list
                // choice depends on the adapter's new count.
                adapter.setGroups(state.groups);
                // With no groups, the select bar and the delete button are hidden along with the
                // list.
                if (adapter.getItemCount() == 0) {
                    emptyView.showEmpty();
                    selectLayout.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    emptyView.showList();
                    selectLayout.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Fires on each selection change. The set is assumed non-null here because size() is
        // called on it directly.
        viewModel.getSelection().observe(this, selection -> {
            int selected = selection.size();
            // The selected count is passed as the format argument of the label string.
            selectText.setText(getString(R.string.duplicated_finder_select_all, selected));
            selectAllView.setSelected(viewModel.isAllSelected());
            adapter.refreshStates();
            // Delete is disabled at zero selected. Its click handler also rechecks for an empty
            // selection.
            deleteView.setEnabled(selected > 0);
        });
        // When the activity is recreated while the view model is still scanning, this reattaches
        // to the running scan instead of starting a second one.
        if (!viewModel.isScanning()) {
            viewModel.startScan();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void onDestroy() {
        // Dismisses dialogs tied to this activity before the base class tears it down.
        DialogUtils.dismiss(this);
        super.onDestroy();
    }
}
