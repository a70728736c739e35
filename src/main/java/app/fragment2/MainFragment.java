/*
 * Hosts the home screen: a toolbar with search and a context menu, and a ViewPager2 whose pages
 * are the visible tabs listed in tabTypes. The inner adapter maps each page index to a tab id
 * through MainTabHelper. The same mapping drives the toolbar's more menu, the guide check on tab
 * selection, and the tab id that onPause saves and initViews restores. Child pages are found again
 * by the tag the adapter gives them, so the current page may not exist yet when it is looked up.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.core.AdManager;
import app.core.MusicPreferences;
import app.core.MusicSetHelper;
import app.library.ui.MainTabHelper;
import app.sort.MusicSetMenu;
import app.sort.PlaylistListMenu;

import com.eliferun.music.R;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import dialog.BaseMusicFragment;

import event.RefreshEvent;

import java.util.List;

import util.StatusBarUtil;
import util.ViewUtil;

import ui.adapter.TabPagerAdapter;

import config.ItemHeightUtil;

/**
* Home fragment with ViewPager
 *
 */
public class MainFragment extends BaseMusicFragment implements Toolbar.OnMenuItemClickListener,
        TabLayout.OnTabSelectedListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private List tabTypes;
    private ViewPager2 viewPager;
    private MainPagerAdapter pagerAdapter;
    private MenuItem menuWallItem;

    /**
     * Asks AdManager to show a pending interstitial, but only while this fragment is shown,
     * resumed and not hosted by ActivityThemeEdit; both onResume and onHiddenChanged call it.
     */
    private void refreshThemeIfVisible() {
        if (!isHidden() && isResumed() && !(activity instanceof ActivityThemeEdit)) {
            AdManager.showPendingInterstitial(activity);
        }
    }

    public static Fragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.action_bar_margin_top));
        toolbar = rootView.findViewById(R.id.main_tb);
        toolbar.setNavigationIcon(R.drawable.vector_sliding_menu);
        toolbar.setTitle(R.string.music_player);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).openDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(this);
        // Kept so onSettingChanged can switch its visibility from ItemHeightUtil.appWallEnabled.
        menuWallItem = toolbar.getMenu().findItem(R.id.menu_appwall);

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);
        // tabTypes must be loaded before the adapter is set, because its count, titles and pages
        // all read it.
        tabTypes = MainTabHelper.loadTabList();
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabLayout(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // Restores the tab id saved in onPause, converted to that tab's index among the visible
        // tabs; the jump is not animated.
        int currentTab = MusicPreferences.getInstance().getTabId();
        int index = MainTabHelper.getVisibleIndex(tabTypes, currentTab);
        viewPager.setCurrentItem(index, false);
        // Deferred to the pager's queue so the tab for the restored page can be looked up. This
        // replays the selection handling, including the guide check, for the starting page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onTabSelected(
                        tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
        // Sets the initial visibility of the app-wall item through the same path that later
        // refresh events take.
        onSettingChanged(new RefreshEvent());
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        super.onOrientationChanged(portrait);
        if (tabLayout != null) {
            TabLayout.Tab selectedTab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (selectedTab != null) {
                // Reselects the current tab after the next layout pass; selectedTab is captured
                // before posting.
                ViewUtil.postOnLayout(tabLayout, () -> selectedTab.select());
            }
        }
    }

    /**
     * A page index is a position among visible tabs, not a tab id. Every override converts it with
     * getVisibleTabId, so tabTypes decides both the order and the count of pages.
     */
    private final class MainPagerAdapter extends TabPagerAdapter {

        public MainPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public String getTabTitle(int index) {
            return MainTabHelper.getTabName(activity, MainTabHelper.getVisibleTabId(tabTypes, index), true);
        }

        @Override
        public Fragment createFragment(int index) {
            return MainTabHelper.createTab(activity, MainTabHelper.getVisibleTabId(tabTypes, index));
        }

        @Override
        public int getItemCount() {
            return MainTabHelper.countVisibleTabs(tabTypes);
        }
    }

    @Override
    public void hideFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView location) {
        if (viewPager != null) {
            // Posted so the pager's current child fragment can be found before it is asked to hide
            // the fab and location view; a MusicSetFragment also reattaches its location view.
            // Without a pager, the base handling applies.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    BaseMusicFragment fragment = (BaseMusicFragment) getCurrentFragment();
                    if (fragment != null) {
                        fragment.hideFabAndLocation(fab, location);
                        if (fragment instanceof MusicSetFragment) {
                            ((MusicSetFragment) fragment).attachLocationView();
                        }
                    }
                }
            });
        } else {
            super.hideFabAndLocation(fab, location);
        }
    }

    public Fragment getCurrentFragment() {
        // Looks the page up by the tag the adapter derives from the pager id and the current
        // position; callers check for null when that page hasn't been added.
        return findChildFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
    }

    /**
     * Forwards the sort mode only when the shown page is a MusicSetListFragment; other pages
     * ignore it.
     */
    public void notifyCurrentFragmentIndex(int index) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MusicSetListFragment) {
            ((MusicSetListFragment) fragment).setSortMode(index);
        }
    }

    @Override
    public void onSettingChanged(Object object) {
        super.onSettingChanged(object);

        if (object instanceof RefreshEvent) {
            //update title bar
            if (menuWallItem != null) {
                menuWallItem.setVisible(ItemHeightUtil.appWallEnabled);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshThemeIfVisible();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((BaseActivity) activity).onPageSwitched();
        if (tabTypes != null) {
            int tabId = MainTabHelper.getVisibleTabId(tabTypes, tab.getPosition());
            // The guide flag is cleared before GuideFragment is shown, so selecting tab id 0 again
            // skips the guide until the flag is set once more.
            if (tabId == 0 && MusicPreferences.getInstance().isGuideShown(0)) {
                MusicPreferences.getInstance().setGuideShown(0, false);
                ((MainActivity) activity).showFragment(GuideFragment.newInstance());
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.start(activity);
            return true;

        } else if (item.getItemId() == R.id.menu_more) {
            // Anchor view for the popup. When the toolbar has no view for the item, the click is
            // still reported as handled.
            View menuView = toolbar.findViewById(item.getItemId());
            if (menuView == null) {
                return true;
            }
            int index = viewPager.getCurrentItem();
            int tabId = MainTabHelper.getVisibleTabId(tabTypes, index);
            // Picks the menu by tab id. Id 0 shows the playlist menu when the page is a
            // PlaylistFragment with items. Id 1 shows the set menu for a tracks set built by
            // MusicSetHelper. Ids 2 to 5 open the page's sort menu. Any other id shows nothing but
            // still returns true.
            switch (tabId) {
                case 0:
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof PlaylistFragment) {
                        List list = ((PlaylistFragment) fragment).getItems();
                        if (list != null) {
                            new PlaylistListMenu((BaseActivity) activity, list).show(menuView);
                        }
                    }
                    break;
                case 1:
                    new MusicSetMenu((BaseActivity) activity, MusicSetHelper.createTracksSet(activity)).show(menuView);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    fragment = getCurrentFragment();
                    if (fragment instanceof MusicSetListFragment) {
                        ((MusicSetListFragment) fragment).showSortMenu(menuView);
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the tab id rather than the position, so a change in which tabs are visible still
        // restores the same tab in initViews.
        int position = viewPager.getCurrentItem();
        if (tabTypes != null) {
            int tab = MainTabHelper.getVisibleTabId(tabTypes, position);
            MusicPreferences.getInstance().setTabId(tab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshThemeIfVisible();
    }
}
