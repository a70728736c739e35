/*
 * Runs the navigation drawer's side menu. It shows the current track's cover, title and artist,
 * the play mode, the equalizer preset name and the sleep timer text, and it shows or hides the
 * gift, premium and hidden-folders rows. initViews looks up the views and wires the click
 * listeners. It then registers with the drawer, PlayerStateNotifier and EventBus, and calls its
 * own update handlers once so every row shows current state before any callback arrives.
 * onDestroyView unregisters from all three. Clicks either open other screens or change the play
 * mode through AudioController.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;

import equalizer.EqualizerState;

import app.audio.IntentUtils;
import app.audio.AudioController;
import app.audio.PlayerStateNotifier;

import com.eliferun.music.R;
import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityBillingPurchase;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import effect.EffectChangedEvent;

import e7.PlayMode;
import playmode.PlayModeUtil;

import dialog.MusicListener;
import dialog.BaseMusicFragment;

import util.ToastUtil;
import util.ViewUtil;

import app.theme3.PictureColorTheme;

import app.core.AdManager;
import app.core.MusicPreferences;

import skin.Theme;

import image.ImageLoader;

import event.HiddenFoldersEvent;
import event.RefreshEvent;

import event.EventBus;

import annotation.Subscribe;

import equalizer.EffectManager;

import gift.GiftManager;

import config.ItemHeightUtil;
import purchase.PurchaseHelper;

import app.dialog.ManageArtworkDialog;

/**
 * Acts as the click and long-click handler for its own rows, a player-state listener, and a drawer
 * listener for the host activity's DrawerLayout.
 */
public class SidebarFragment extends BaseMusicFragment implements View.OnClickListener, MusicListener, View.OnLongClickListener,
        PlayerStateNotifier.PlayerListener, DrawerLayout.DrawerListener {

    private ImageView musicCover;
    private TextView musicName;
    private TextView artistName;
    private AppCompatImageView playModeIcon;
    private TextView sleepSurplusText;
    private TextView playModeText;
    private TextView equalizerText;
    private View giftView;
    private AppWallSidebarAnimLayout giftAnimLayout;
    private DrawerLayout drawerLayout;
    /**
     * The last track passed to onMusicChanged; onLongClick reads it to build the artwork request,
     * and it stays null until the first onMusicChanged call.
     */
    private Music music;
    private ImageView vipMemberImage;
    private TextView vipMemberText;

    @Override
    public void onMusicChanged(Music music) {
        // Stores the track for onLongClick, then loads its cover, passing music_play_default_cover
        // as the default image, and fills the title and artist text.
        super.onMusicChanged(music);
        this.music = music;
        ImageLoader.loadCover(musicCover, music, R.drawable.music_play_default_cover);
        musicName.setText(music.getTitle());
        artistName.setText(music.getArtist());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The mode is read once here to fill the icon and text the same way onPlayModeChanged
        // does, but without that method's toast.
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        musicCover = view.findViewById(R.id.music_cover);
        musicCover.setOnLongClickListener(this);
        musicName = view.findViewById(R.id.music_name);
        artistName = view.findViewById(R.id.artist_name);
        playModeIcon = view.findViewById(R.id.slidingmenu_play_mode_icon);
        playModeText = view.findViewById(R.id.slidingmenu_play_mode_text);
        playModeIcon.setImageResource(PlayModeUtil.getIconRes(playMode));
        playModeText.setText(PlayModeUtil.getModeName(null, playMode));
        equalizerText = view.findViewById(R.id.slidingmenu_equalizer_text);
        vipMemberImage = view.findViewById(R.id.slidingmenu_vip_member_image);
        vipMemberText = view.findViewById(R.id.slidingmenu_vip_member_text);
        giftView = view.findViewById(R.id.slidingmenu_gift);
        giftView.setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_play_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_vip_member).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_feedback).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        giftAnimLayout = view.findViewById(R.id.slidingmenu_gift_anim);
        // The host activity must be a MainActivity, since the drawer is fetched through this cast;
        // any other host fails with a ClassCastException.
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        sleepSurplusText = view.findViewById(R.id.slidingmenu_sleep_surplus_time);
        // Called directly so the cover, title and artist show the controller's current track
        // before any change callback arrives.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        PlayerStateNotifier.getInstance().addListener(this);
        // Fills the sleep row from the notifier's current timer type and remaining time, so an
        // already running timer shows at once.
        updateSleepTimer(PlayerStateNotifier.getInstance().getTimerType(), PlayerStateNotifier.getInstance().getRemainingTime());
        // Defaults to true when the preference is missing, so the hidden-folders row is shown
        // unless the setting was stored as false.
        boolean isShowSecretFolder = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onSettingChanged(new HiddenFoldersEvent(isShowSecretFolder));
        // A synthetic RefreshEvent sets the gift, gift animation and premium row from
        // ItemHeightUtil.adFlag before any real event arrives.
        onSettingChanged(new RefreshEvent());
        EventBus.getInstance().register(this);
        // The same synthetic change that onSettingChanged builds for an EffectChangedEvent, used
        // here to fill the equalizer text once at start-up.
        onEqualizerChanged(new EqualizerState.EqualizerChange(true, false, false, true));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only the "activityBackgroundColor" tag is handled here, and only with a
        // PictureColorTheme; returning true marks the tag as done, while every other tag goes to
        // the base class.
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtil.setBackground(view, ((PictureColorTheme) theme).getActivityBackground());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void updateSleepTimer(int action, long mills) {
        // Action 0 shows the remaining time formatted from mills, action 1 shows the end-mode
        // text, action 2 clears the row, and any other action leaves the row as it is.
        switch (action) {
            case 0:
                sleepSurplusText.setText(IntentUtils.formatTime(mills));
                break;
            case 1:
                // An end mode of 0 selects the stop text; every other value selects the exit text.
                if (MusicPreferences.getInstance().getSleepEndMode() == 0) {
                    sleepSurplusText.setText(R.string.sleep_end_stop);
                } else {
                    sleepSurplusText.setText(R.string.sleep_end_exit);
                }
                break;
            case 2:
                sleepSurplusText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSettingChanged(Object setting) {
        super.onSettingChanged(setting);
        if (setting instanceof HiddenFoldersEvent) {
            // Skips the row update when rootView is null, so the event is simply dropped when the
            // layout is not there.
            if (rootView != null) {
                ViewUtil.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFoldersEvent) setting).isShow());
            }
        } else if (setting instanceof EffectChangedEvent) {
            // Any effect change reuses the equalizer refresh path rather than reading the event's
            // contents.
            onEqualizerChanged(new EqualizerState.EqualizerChange(true, false, false, true));
        } else if (setting instanceof RefreshEvent) {
            // When adFlag is true, the gift row and its animation are shown and the premium row
            // offers an upgrade. When it is false, both gift views are hidden and the row shows
            // the VIP text and icon instead.
            ViewUtil.setGone(giftView, !ItemHeightUtil.adFlag);
            ViewUtil.setGone(giftAnimLayout, !ItemHeightUtil.adFlag);
            vipMemberText.setText(ItemHeightUtil.adFlag ? R.string.go_premium : R.string.enjoying_vip_features);
            vipMemberImage.setImageResource(ItemHeightUtil.adFlag ? R.drawable.vector_sliding_remove_ad : R.drawable.vector_sliding_vip);
        }
    }

    @Override
    public void onPlayModeChanged() {
        // The mode is read back from the controller rather than passed in, so the row always
        // matches the controller's current mode. Each call also shows a toast with the mode name.
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        playModeIcon.setImageResource(PlayModeUtil.getIconRes(playMode));
        playModeText.setText(PlayModeUtil.getModeName(null, playMode));
        ToastUtil.show(activity, PlayModeUtil.getModeName(null, playMode));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slidingmenu_scan) {
            ScanMusicActivity.open(activity, true);
        } else if (id == R.id.slidingmenu_play_mode) {
            // Only advances the mode here. The icon and text update when onPlayModeChanged is called back.
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
        } else if (id == R.id.slidingmenu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (id == R.id.slidingmenu_skin) {
            AndroidUtil.start(activity, ActivityTheme.class);
        } else if (id == R.id.slidingmenu_widget) {
            AndroidUtil.start(activity, ActivityWidget.class);
        } else if (id == R.id.slidingmenu_setting) {
            AndroidUtil.start(activity, ActivitySetting.class);
        } else if (id == R.id.slidingmenu_sleep) {
            // Started for a result with request code 1, unlike the other menu entries, which start
            // plainly.
            startActivityForResult(new Intent(activity, ActivitySleep.class), 1);
        } else if (id == R.id.slidingmenu_drive) {
            ActivityDriveMode.start(activity);
        } else if (id == R.id.slidingmenu_vip_member) {
            ActivityBillingPurchase.start(activity);
        } else if (id == R.id.slidingmenu_feedback) {
            ActivityFeedback.start(activity);
        } else if (id == R.id.slidingmenu_gift) {
            GiftManager.getInstance().showGift(activity);
        }else if (id == R.id.slidingmenu_hidden_folders) {
            // The hidden-folders screen opens only from the interstitial's callback, so it waits
            // until that call invokes it.
            AdManager.showFeaturesInterstitial(activity, true, () -> ActivityHiddenFolders.start(activity));
        } else if (id == R.id.slidingmenu_quit) {
            // Exiting happens only from the reward ad's callback; the tap itself starts nothing
            // else.
            AdManager.showRewardAd(activity, () -> new PurchaseHelper().exit());
        }
    }

    @Override
    public void onDestroyView() {
        // All three registrations made in initViews are removed before the view is torn down, so
        // no bus, drawer or player callback reaches views of a destroyed layout.
        EventBus.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        PlayerStateNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Restarts the gift animation each time the drawer finishes opening; the null check covers
        // an open event arriving before initViews has looked up the layout.
        if (giftAnimLayout != null) {
            giftAnimLayout.startAnim();
        }
    }

    @Override
    public void onDrawerSlide(View arg0, float percent) {

    }

    @Override
    public void onDrawerStateChanged(int arg0) {

    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.EqualizerChange event) {
        // Only enable or preset changes update the text; other kinds of equalizer change are
        // ignored. The preset name shows only while effects are enabled, and the text is cleared
        // otherwise.
        if (event.isEnabledChanged() || event.isPresetChanged()) {
            if (EffectManager.getInstance().isEnabled()) {
                EqualizerState state = EffectManager.getInstance().getCurrentState();
                equalizerText.setText(state.getPreset().getName(activity));
            } else {
                equalizerText.setText("");
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The artwork dialog opens only for a known track whose id is not -1. Returning false
        // leaves the long-press unconsumed either way.
        if (music != null && music.getId() != -1) {
            ManageArtworkDialog.newInstance(ArtworkRequest.create(music))
                    .show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }
        return false;
    }
}
