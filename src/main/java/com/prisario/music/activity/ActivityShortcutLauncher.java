/*
 * Opens the player from shortcut intents. Shuffle and play actions start playback through
 * AudioController and finish without showing anything, while search, recently added and music-set
 * requests each open one fragment in the main container. interceptBeforeCreate handles the two
 * playback actions before the layout exists, and handleIntent covers them again for intents
 * delivered through onNewIntent and picks the fragment for the rest. A music set named in the
 * extras is checked in the background through executeTask, doInBackground and onPostExecute, and
 * the screen closes with a toast if the set no longer exists. The floating button and location
 * view start hidden, and updateFloatingViews shows or hides them from whichever fragment fills the
 * container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideHandler;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.BaseFragment;

import skin.Theme;

import dialog.BaseMusicFragment;

import app.fragment2.MainControlFragment;
import app.fragment2.MusicSetDetailFragment;
import app.fragment2.PlayerControlFragment;
import app.fragment2.SearchFragment;

import util.ToastUtil;

import config.ItemHeightUtil;

import data.MusicManager;

import app.core.AdManager;
import app.core.MusicSetHelper;
import app.core.ViewUtils;

public class ActivityShortcutLauncher extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    /**
     * handleIntent reads the type and data as extras. Only type "music_set" is parsed; any other
     * value opens the recently added set.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected int getNavigationBarColor(Theme theme) {
        return ItemHeightUtil.getNavigationBarColor(this, theme);
    }

    @Override
    public void updateFloatingViews() {
        if (rootView != null) {
            // Posted so the lookup runs on a later main-thread pass, after fragment transactions
            // committed just before have had a chance to run.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseMusicFragment fragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.hideFabAndLocation(floatButton, locationView);
                    } else {
                        // With no fragment in the container, the button is detached and the
                        // location view stays hidden.
                        floatButton.attachTo(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean allowAnim) {
        // The simple class name becomes the tag, so two fragments of the same class share a tag.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (allowAnim) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        }
        // Adding on top hides the current fragment instead of removing it, and the back-stack
        // entry lets Back pop the new one and reveal the hidden one. Without the back stack, the
        // container's content is replaced.
        if (addToBackStack) {
            Fragment index = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (index != null) {
                transaction.hide(index);
            }
            transaction.add(R.id.main_fragment_container, fragment, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, such as when an intent arrives through onNewIntent. The change is then
        // not kept in that saved state.
        transaction.commitAllowingStateLoss();
        // Every fragment change marks an interstitial as pending in AdManager.
        AdManager.setInterstitialPending(true);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ViewUtils.findAndRegisterViews(rootView, R.id.main_fragment_container);
        floatButton = findViewById(R.id.main_float_button);
        // Both floating views start hidden; updateFloatingViews, called below, decides from the
        // fragment once one is shown.
        floatButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        //底部控制栏 收缩 展开
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideHandler(slidingPanel));
        updateFloatingViews();
        // Only on a fresh start. After recreation the fragment manager restores the detail and
        // control fragments itself, so the intent is not handled a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayerControlFragment.newInstance(), PlayerControlFragment.class.getSimpleName())
                    .commit();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean interceptBeforeCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Runs before the layout is built, so these two actions start playback and finish without
        // showing the screen. Both return true instead of the superclass result.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(MusicSetHelper.createTracksSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        }
        return super.interceptBeforeCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.handleBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        BaseMusicFragment fragment = null;
        // The playback actions are repeated here because intents arriving through onNewIntent do
        // not pass through interceptBeforeCreate.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSet(MusicSetHelper.createTracksSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = MusicSetDetailFragment.newInstance(MusicSetHelper.createRecentAddSet(this), false);
        } else {
            // Reads the extras set by start. A missing or non-"music_set" type leaves set null,
            // which opens the recently added set.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet set = null;
            if ("music_set".equals(type)) {
                set = MusicSetHelper.parseMusicSet(data);
                // Check in the background that the music set still exists
                if (set.getId() > 1) {
                    // Only ids above 1 are checked. The answer comes back in onPostExecute, which
                    // closes the screen if the set is gone.
                    executeTask(set);
                }
            }
            fragment = MusicSetDetailFragment.newInstance(set == null ? MusicSetHelper.createRecentAddSet(this) : set, false);
        }
        // Always replaces the container content without back stack or animation, so a new intent
        // swaps out the previous fragment.
        showFragment(fragment, false, false);
    }

    @Override
    protected Object doInBackground(Object o) {
        if (o instanceof MusicSet) {
            // Runs off the main thread; the Boolean result is handed with the same MusicSet to
            // onPostExecute.
            return MusicManager.getInstance().isMusicSetExists((MusicSet) o);
        }
        return super.doInBackground(o);
    }

    @Override
    protected void onPostExecute(Object param, Object result) {
        if (param instanceof MusicSet && result instanceof Boolean) {
            // A missing set shows a toast and finishes the activity, taking the already shown
            // detail fragment with it.
            if (!(boolean) result) {
                ToastUtil.show(this, R.string.playlist_not_exit);
                finish();
            }
        }
        super.onPostExecute(param, result);
    }


}
