/*
 * Opens a screen with the detail list for one MusicSet and a sliding player panel below it.
 * Callers use start or startWithOptions, which pack the set and two flags into Intent extras.
 * initViews reads them back, installs the detail, main-control and player-control fragments on
 * first creation, and hides the banner layout when asked. bindFloatingViews then hands the
 * floating button and location view to whatever fragment sits in the main container. The back key
 * first tries to close the sliding panel.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dialog.BaseMusicFragment;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.core.ViewUtils;

import app.fragment2.MainControlFragment;
import app.fragment2.MusicSetDetailFragment;
import app.fragment2.PlayerControlFragment;

import config.ItemHeightUtil;

import skin.Theme;

public class ActivityAlbumMusic extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    /**
     * Shortcut that keeps the bottom banner shown.
     */
    public static void start(Context context, MusicSet musicSet, boolean showGiftWall) {
        startWithOptions(context, musicSet, showGiftWall, true);
    }

    /**
     * The extra keys here must match the ones read in initViews; the set travels as a Parcelable
     * extra.
     */
    public static void startWithOptions(Context context, MusicSet musicSet, boolean showGiftWall, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_GIFT_WALL", showGiftWall);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }

    @Override
    protected int getSkinStyle(Theme theme) {
        return ItemHeightUtil.getItemHeight(this, theme);
    }

    @Override
    public void bindFloatingViews() {
        if (rootView != null) {
            // Posting defers the fragment lookup to a later pass of the main thread instead of
            // running it in the middle of view setup.
            rootView.post(() -> {
                BaseMusicFragment mainChildFragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (mainChildFragment != null) {
                    mainChildFragment.hideFabAndLocation(floatingButton, locationView);
                } else {
                    floatingButton.attachTo(null, null);
                    locationView.setAllowShown(false);
                }
            });
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        ViewUtils.findAndRegisterViews(rootView, R.id.main_fragment_container);
        floatingButton = rootView.findViewById(R.id.main_float_button);
        // Both floating views start hidden; bindFloatingViews or the detail fragment decides later
        // whether they may show.
        floatingButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new com.prisario.music.view.panel.PanelStateListener(slidingPanel));
        bindFloatingViews();
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and replacing them again would rebuild them and drop their state.
        if (savedInstanceState == null) {
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            boolean showGiftWall = getIntent().getBooleanExtra("KEY_SHOW_GIFT_WALL", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicSetDetailFragment.newInstance(musicSet, showGiftWall), MusicSetDetailFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayerControlFragment.newInstance(), PlayerControlFragment.class.getSimpleName())
                    .commit();
        }
        // 根据参数决定是否显示底部横幅广告
        boolean showBannerAd = getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true);
        // A missing extra counts as true, so only an explicit false hides the layout, and a layout
        // that is absent is simply skipped.
        if (!showBannerAd) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When closePanel reports true, the press is used up by closing the panel, and a second
        // press leaves the screen.
        if (slidingPanel.closePanel())
            return;
        super.onBackPressed();
    }

}
