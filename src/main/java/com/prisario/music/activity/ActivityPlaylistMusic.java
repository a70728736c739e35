/*
 * Hosts one playlist's detail screen: start and startWithOptions pack the set and two flags into
 * the Intent, and initViews reads them back. On first creation the detail fragment goes into the
 * main container and the two control fragments into the banner slots; after recreation the
 * restored fragments are kept. The floating button and location view start hidden, and
 * bindPanelFragment lets the fragment in the main container decide how they are hidden. Back first
 * tries to collapse the sliding panel.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.fragment2.MainControlFragment;
import app.fragment2.MusicSetDetailFragment;
import app.fragment2.PlayerControlFragment;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelStateListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import dialog.BaseMusicFragment;

import skin.Theme;

import config.ItemHeightUtil;

import app.core.ViewUtils;

public class ActivityPlaylistMusic extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    /**
     * Shows the banner ad by default.
     */
    public static void start(Context context, MusicSet musicSet, boolean showGiftWall) {
        startWithOptions(context, musicSet, showGiftWall, true);
    }

    public static void startWithOptions(Context context, MusicSet musicSet, boolean showGiftWall, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_GIFTWALL", showGiftWall);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ItemHeightUtil.getStyleForTheme(this, theme);
    }

    @Override
    public void bindPanelFragment() {
        if (this.rootView != null) {
            // Runs later via a post on the root view rather than at once; with no fragment in the
            // main container both views are hidden here directly.
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseMusicFragment fragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.hideFabAndLocation(floatButton, locationView);
                    } else {
                        floatButton.hide(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        ViewUtils.findAndRegisterViews(contentView, R.id.main_fragment_container);
        floatButton = (CustomFloatingActionButton) contentView.findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelStateListener(slidingPanel));
        bindPanelFragment();
        // Fragments are added only on first creation, because the fragment manager restores them
        // after recreation and replacing again would build new instances.
        if (savedInstanceState == null) {
            MusicSet musicSet = (MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
            boolean showGiftWall = getIntent().getBooleanExtra("KEY_SHOW_GIFTWALL", false);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                    MusicSetDetailFragment.newInstance(musicSet, showGiftWall), MusicSetDetailFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayerControlFragment.newInstance(), PlayerControlFragment.class.getSimpleName())
                    .commit();
        }
        // The default of true matches start, so only an explicit false hides the banner layout,
        // and only if the layout contains that view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    public void onBackPressed() {
        // When collapsePanel returns true the press is consumed and the activity stays open.
        if (this.slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }
}
