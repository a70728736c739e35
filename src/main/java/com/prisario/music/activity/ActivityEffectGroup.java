/*
 * Builds the screen listing effect groups, reapplies theme colors to its tagged views and keeps
 * the volume shown in its list header up to date. initView wires the toolbar, a vertical list
 * whose first view is the EffectGroupHeader's view, and a scroll listener that fades the toolbar
 * background in as the list scrolls. The current effect group from EffectManager is bound to the
 * header once at startup, and again for each EffectGroupItem event that arrives later. A volume
 * listener is registered in initView and removed in onDestroy, and each volume change makes the
 * header refresh its volume.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import equalizer.EffectManager;

import app.audio.VolumeManager;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import effect.EffectGroupItem;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ViewUtil;

import ui.adapter.EffectGroupAdapter;

import app.library.ui.EffectGroupHeader;

public class ActivityEffectGroup extends BaseActivity implements VolumeManager.VolumeListener {

    private View toolbarParent;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private EffectGroupHeader presenter;
    private EffectGroupAdapter adapter;

    /**
     * Installs a fresh vertical OffsetLinearLayoutManager and stores it in the field that
     * updateBackgroundAlpha reads. It does nothing before initView has found the list, and any
     * stored decoration is detached first.
     */
    public void resetLayoutManager() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            layoutManager = new OffsetLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean applySkinToView(Theme theme, Object tag, View view) {
        // Each tag is matched to one kind of view, and the cast below it assumes that kind. A
        // handled tag returns true; any other tag goes to the base class.
        if ("groupBoost".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 50);
            int strokeWidth = DensityUtils.dp2px(this, 1.5f);
            // Background states: the plain stroke is used normally and the accent stroke when
            // selected. Both strokes share a 50dp corner radius and a 1.5dp width.
            ViewUtil.setBackground(view, ColorUtil.createSelectedDrawable(
                    DrawableFactory.createStrokeDrawable(radius, strokeWidth, 0xb3ffffff, 0x1affffff),
                    DrawableFactory.createStrokeDrawable(radius, strokeWidth, theme.getAccentColor(), 0x1affffff),
                    null));
            ((TextView) view).setTextColor(ColorUtil.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            // The track uses the accent color for progress over a fixed translucent base.
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x80ffffff, theme.getAccentColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((SelectBox) view,
                    ColorUtil.createSelectedColorList(0xb3ffffff, theme.getAccentColor()));
            return true;
        } else if ("effectStroke".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // A 1.5dp accent outline with 10dp corners and no fill color set.
            drawable.setStroke(DensityUtils.dp2px(this, 1.5f), theme.getAccentColor());
            drawable.setCornerRadius(DensityUtils.dp2px(this, 10));
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        return super.applySkinToView(theme, tag, view);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbarParent = contentView.findViewById(R.id.toolbar_parent);
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = contentView.findViewById(R.id.effect_group_recycle_view);
        // Must run before the scroll listener can fire, because updateBackgroundAlpha calls
        // methods on the layoutManager field.
        resetLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateBackgroundAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The header is created before the adapter because the adapter takes the header's view as
        // one of its items.
        presenter = new EffectGroupHeader(this, recyclerView);
        adapter = new EffectGroupAdapter(getLayoutInflater(), presenter.getView());
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, since onEventReceived ignores events while the adapter is
        // null. This binds the current group at startup.
        onEventReceived(new EffectGroupItem(EffectManager.getInstance().getEffectGroup()));
        VolumeManager.getInstance().addVolumeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Light status bar mode is switched off for every theme, not only for dark ones.
        StatusBarUtil.setStatusBarLightMode(this, false);
    }

    @Override
    public void onEventReceived(Object object) {
        super.onEventReceived(object);
        // Events that arrive before initView creates the adapter are dropped. Other object types
        // only reach the base class.
        if (object instanceof EffectGroupItem && adapter != null) {
            presenter.bind(((EffectGroupItem) object));
            adapter.refreshItems();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // Grid managers get 5 columns in landscape and 3 in any other orientation. The
                // decoration is removed and added again so it is laid out anew.
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    // Fades the toolbar background in over the first third of its height of scrolling.
    private void updateBackgroundAlpha() {
        int height = toolbarParent.getHeight();
        int half = height / 3;
        float alpha = 0f;
        if (half > 0) {
            // Worked example: toolbar height 300 gives a threshold of 100. A scroll of 50 gives
            // alpha 0.5, so the alpha byte is (int)127.5 = 127. Any scroll past 100 gives 255, and
            // a height under 3 leaves the toolbar fully clear.
            int scrollY = layoutManager.computeVerticalScrollOffset(null);
            if (scrollY > 0) {
                alpha = scrollY > half ? 1f : (float) scrollY / half;
            }
        }
        // Only the alpha byte of the fixed base color is replaced.
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (alpha * 255)));
    }

    @Override
    public void onVolumeChanged() {
        // Called by VolumeManager while this screen is registered.
        presenter.refreshVolume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so VolumeManager does not keep calling into a destroyed
        // screen.
        VolumeManager.getInstance().removeVolumeListener(this);
        super.onDestroy();
    }
}
