/*
 * Hosts the full player's two swipeable pages, track info at position 0 and lyrics at position 1,
 * with their tabs placed inside the toolbar. A page-change callback keeps several parts in step:
 * it disables the lyric view during drags, tells the parent PlayContentFragment which page is
 * shown, returns the ViewFlipper to child 0, keeps the screen on only for the lyric page and
 * switches the lyric fragment on or off. setFlipperPage switches the flipper between its two
 * children and updates the parent's visualizer selection to match. The pager index, flipper child
 * and showLyric are saved in onSaveInstanceState and restored at the end of initViews.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.eliferun.music.R;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import androidx.appcompat.content.res.AppCompatResources;

import dialog.BaseMusicFragment;

import util.DensityUtils;

import ui.adapter.TabPagerAdapter;

public class MusicPlayPagerFragment extends BaseMusicFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private ViewFlipper flipper;
    private MusicPlayPagerAdapter adapter;
    private ViewPager2 pager;
    private boolean showLyric;

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_pager;
    }

    /**
     * Finds the lyric page by the tag the adapter assigns to position 1 of this pager. Returns
     * null before initViews creates the adapter, once the fragment has no host, or while that page
     * has not been created.
     */
    private LyricFragment2 getLyricFragment() {
        if (adapter == null || getHost() == null) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(this.adapter.getFragmentTag(this.pager.getId(), 1));
        if (fragment instanceof LyricFragment2) {
            return (LyricFragment2) fragment;
        }
        return null;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Toolbar toolbar = view.findViewById(R.id.music_play_tb);
        toolbar.setNavigationOnClickListener(v -> goBack());
        toolbar.inflateMenu(R.menu.menu_activity_music_play);
        toolbar.setOnMenuItemClickListener(this);
        View layout = getLayoutInflater().inflate(R.layout.fragment_play_content_title, null);
        // The inflated title view that holds the tab layout is added to the toolbar at full width.
        // The start inset is zeroed so it sits directly after the navigation icon.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = 16;
        toolbar.addView(layout, params);
        toolbar.setContentInsetStartWithNavigation(0);
        flipper = view.findViewById(R.id.music_play_flipper);
        adapter = new MusicPlayPagerAdapter(this);
        pager = view.findViewById(R.id.music_play_pager);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // ViewPager2 reports dragging as state 1 and idle as 0, so the lyric view is
                // disabled from the start of a drag until the pager is idle again. The settling
                // state leaves it unchanged.
                if (1 == state) {
                    MusicPlayPagerFragment.this.setLyricEnabled(false);
                } else if (state == 0) {
                    MusicPlayPagerFragment.this.setLyricEnabled(true);
                }
            }

            @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
            public void onPageSelected(int position) {
                Fragment fragment = MusicPlayPagerFragment.this.getParentFragment();
                if (fragment != null) {
                    ((PlayContentFragment) fragment).setFlipperPage(position == 1);
                }
                // Every page change returns the flipper to child 0. The parent's visualizer
                // selection is cleared only when the flipper was actually showing another child.
                if (MusicPlayPagerFragment.this.flipper.getDisplayedChild() != 0) {
                    MusicPlayPagerFragment.this.flipper.setDisplayedChild(0);
                    if (fragment != null) {
                        ((PlayContentFragment) fragment).setVisualizerSelected(false);
                    }
                }
                // The screen stays on only while the lyric page is shown; moving to the info page
                // clears the flag.
                MusicPlayPagerFragment.this.setKeepScreenOn(position == 1);
                if (position == 0) {
                    ((MusicPlayActivity) MusicPlayPagerFragment.this.activity).setLyricMode(false);
                }
                LyricFragment2 lyricFragment = MusicPlayPagerFragment.this.getLyricFragment();
                if (lyricFragment != null) {
                    lyricFragment.setLyricActive(position == 1);
                }
            }
        });
        TabLayout tabLayout = layout.findViewById(R.id.tab_layout);
        // The code treats the tab layout's first child as a LinearLayout of tabs and sets a
        // divider drawable with 16dp padding on it.
        LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
        mTabStrip.setShowDividers(2);
        mTabStrip.setDividerDrawable(AppCompatResources.getDrawable(activity, R.drawable.shape_tab_layout_divider));
        mTabStrip.setDividerPadding(DensityUtils.dp2px(activity, 16.0f));
        adapter.attachTabLayout(tabLayout, pager);
        // Restoring happens after the adapter is attached. The pager jumps to the saved page
        // without animation, and a saved flipper child of 1 goes through setFlipperPage, so the
        // parent and the activity are notified as well.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("pager_index");
            pager.setCurrentItem(index, false);
            setFlipperPage(savedInstanceState.getInt("flipper_index"));
            showLyric = savedInstanceState.getBoolean("show_lyric", false);
        }
    }

    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem item) {
        // The queue menu item opens the queue list. Both paths return false.
        if (item.getItemId() == R.id.menu_list_menu) {
            AndroidUtil.start(activity, QueueListActivity.class);
            return false;
        }
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pager can be null if state is saved before initViews. flipper is guarded the same
        // way.
        if (pager != null) {
            outState.putInt("pager_index", pager.getCurrentItem());
        }
        if (this.flipper != null) {
            outState.putInt("flipper_index", this.flipper.getDisplayedChild());
        }
        // Written even when the views are still null, so showLyric always survives a state save.
        outState.putBoolean("show_lyric", showLyric);
    }

    /**
     * Page 1 shows the second flipper child, selects the parent's visualizer and notifies
     * MusicPlayActivity. Any other value shows child 0 and deselects the visualizer without
     * notifying the activity. flipper is used unguarded, so initViews must have run first.
     */
    public void setFlipperPage(int page) {
        if (page == 1) {
            this.flipper.setDisplayedChild(1);
            if (getParentFragment() != null) {
                ((PlayContentFragment) getParentFragment()).setVisualizerSelected(true);
            }
            ((MusicPlayActivity) this.activity).onFlipperChanged();
            return;
        }
        this.flipper.setDisplayedChild(0);
        if (getParentFragment() != null) {
            ((PlayContentFragment) getParentFragment()).setVisualizerSelected(false);
        }
    }

    /**
     * Looks up the lyric view in the current view tree on each call instead of caching it. Does
     * nothing when the root view or the lyric view is missing.
     */
    private void setLyricEnabled(boolean enabled) {
        LyricView lyricView;
        if (rootView != null && (lyricView = rootView.findViewById(R.id.music_play_lrc)) != null) {
            lyricView.setEnabled(enabled);
        }
    }

    /**
     * False whenever the lyric page is not yet created or the fragment is detached.
     */
    public boolean isLyricVisible() {
        LyricFragment2 lyricFragment = getLyricFragment();
        return lyricFragment != null && lyricFragment.isLyricShowing();
    }

    @Override
    public void onClick(View v) {
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // Requires the host to be a BaseActivity. A null window makes the call do nothing.
        Window window = ((BaseActivity) this.activity).getWindow();
        if (window == null) {
            return;
        }
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Fixed two-page adapter: position 0 is the info page and every other position the lyric page,
     * which matches the index getLyricFragment looks up.
     */
    private final class MusicPlayPagerAdapter extends TabPagerAdapter {
        public MusicPlayPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new MusicInfoFragment();
            }
            return new LyricFragment2();
        }

        @Override
        public String getTabTitle(int position) {
            // Titles are read through the host activity, so the fragment must be attached when
            // tabs are labeled.
            return position == 0 ? ((BaseActivity) MusicPlayPagerFragment.this.activity).getString(R.string.music) : ((BaseActivity) MusicPlayPagerFragment.this.activity).getString(R.string.lyrics);
        }
    }
}
