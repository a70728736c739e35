package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideHandler;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.BaseFragment;
import app.fragment2.MainControlFragment;
import app.fragment2.MainFragment;
import app.fragment2.PlayerControlFragment;
import app.fragment2.SidebarFragment;
import dialog.BaseMusicFragment;
import update.UpdateManager;

/**
 * The main screen: the library tabs (MainFragment) above the mini control bar, the player panel
 * sliding up over them, and the sidebar in a drawer. Pages opened from the tabs (the guide) are
 * added over the tabs and closed with Back.
 */
public class MainActivity extends BMusicActivity {
    /**
     * The drawer holds the sidebar; Back closes it before anything else.
     */
    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.main_drawer_layout);
        floatButton = findViewById(R.id.main_float_button);
        locationView = findViewById(R.id.recyclerview_location);
        // Kept hidden until the page shown enables it through updateFloatingViews.
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideHandler(slidingPanel));
        // After recreation the fragment manager brings the fragments back itself.
        if (savedInstanceState == null) {
            // The tags are the class simple names, the same ones replaceMainFragment and
            // showFragment use for their fragments.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_sidebar_container, new SidebarFragment(), SidebarFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayerControlFragment.newInstance(), PlayerControlFragment.class.getSimpleName())
                    .commit();
            // The update reminder runs only on a fresh start, not after rotation or other
            // recreation.
            UpdateManager.getInstance().remind(this);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Puts a new main fragment in place of the current one, e.g. after the tabs were rearranged.
     */
    public void replaceMainFragment(MainFragment fragment, boolean addToBackStack, boolean allowAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (allowAnim) {
            // The order is enter, exit, then the pop enter and pop exit played when Back undoes
            // this transaction.
            transaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        }
        // This uses the same tag as initView, so the new main fragment is found under the same
        // name.
        transaction.replace(R.id.main_fragment_container, fragment, MainFragment.class.getSimpleName());
        // With the back stack, Back brings the previous main fragment back and the pop animations
        // play.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // This may run after the state was saved without throwing; the change is then lost if the
        // activity is restored from that state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Lays a page (the guide) over the current one, which stays visible under it; Back removes it
     * again.
     */
    public void showFragment(BaseFragment fragment) {
        // Add, not replace: the page below keeps its views. findFragmentById then returns this
        // topmost page, which updateFloatingViews relies on.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The floating button and the location button follow the page shown.
     */
    @Override
    public void updateFloatingViews() {
        if (rootView != null) {
            // Posted, so a transaction committed just before has run and the lookup sees the new
            // top page.
            rootView.post(() -> {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment instanceof BaseMusicFragment) {
                    ((BaseMusicFragment) fragment).hideFabAndLocation(floatButton, locationView);
                } else {
                    // Any other page: the button is attached to nothing and the location button
                    // stays hidden.
                    floatButton.attachTo(null, null);
                    locationView.setAllowShown(false);
                }
            });
        }
    }

    /**
     * Back closes the drawer, then the player panel, then a page shown over the tabs, and only then
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // A true result means the panel was open and is now collapsing, which uses up the press.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        // This pops the top page off the back stack, or closes the screen when none is left.
        super.onBackPressed();
        // The page under a closed one takes the buttons back.
        updateFloatingViews();
    }
}
