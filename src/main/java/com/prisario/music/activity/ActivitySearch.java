/*
 * Search screen: on first creation it puts the search fragment in the main container and the two
 * control fragments in the banner slots, and after recreation the restored fragments are kept. The
 * floating button and location view are hidden at setup, and back collapses the sliding panel
 * before leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.fragment2.MainControlFragment;
import app.fragment2.PlayerControlFragment;
import app.fragment2.SearchFragment;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import skin.Theme;

import config.ItemHeightUtil;

public class ActivitySearch extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    /**
     * Launches through AndroidUtil with no extras.
     */
    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ItemHeightUtil.getStyleForTheme(this, theme);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        floatButton = (CustomFloatingActionButton) contentView.findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelStateListener(slidingPanel));
        // Replacing again after recreation would add new fragment instances over the restored
        // ones, so this runs only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayerControlFragment.newInstance(), PlayerControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onBackPressed() {
        // A back press that collapses the panel is consumed.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }
}
