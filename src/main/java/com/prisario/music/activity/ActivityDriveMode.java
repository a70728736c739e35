/*
 * Drive-mode player screen with large previous, play/pause and next controls, a seek bar with
 * times, play mode, favourite and queue buttons, and a pager of music info, all driven by
 * AudioController. initView binds the controls, then reads the current music, playing state, play
 * mode and position once, so the screen is correct before any callback arrives. After that, the
 * playback callbacks keep the views in step, and user input goes back to AudioController through
 * onClick and the seek bar listener. A MusicChangedEvent reloads the pager through refreshData.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.AppUtils;
import app.core.ElasticAnimator;
import app.core.MusicPreferences;
import app.library.ui.DriveModePager;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import event.MusicChangedEvent;

import task.TaskRunner;

import skin.Theme;

import app.util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableFactory;
import util.MusicUtil;
import util.ViewUtil;

import playmode.PlayModeUtil;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekChangeListener {
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView playModeView;
    private ImageView playPauseView;
    private SeekBar seekBar;
    private ImageView favoriteView;
    private Music currentMusic;
    private DriveModePager pagerAdapter;

    /**
     * When the drive warning preference is on, ActivityDriveRemind opens instead of this screen.
     */
    public static void start(Context context) {
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        playPauseView = (ImageView) contentView.findViewById(R.id.drive_mode_play_pause);
        playModeView = (ImageView) contentView.findViewById(R.id.drive_mode);
        favoriteView = (ImageView) contentView.findViewById(R.id.drive_mode_favorite);
        seekBar = (SeekBar) contentView.findViewById(R.id.drive_mode_progress);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeView = (TextView) contentView.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = (TextView) contentView.findViewById(R.id.drive_mode_total_time);

        pagerAdapter = new DriveModePager((LoopViewPager) contentView.findViewById(R.id.music_info_pager));

        contentView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        contentView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        View previous = contentView.findViewById(R.id.drive_mode_previous);
        previous.setOnClickListener(this);
        View next = contentView.findViewById(R.id.drive_mode_next);
        next.setOnClickListener(this);

        // Forward and backward buttons appear only when the show_forward_backward preference is
        // set (default false); their icons come from IntentUtils.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = (ImageView) contentView.findViewById(R.id.drive_mode_forward);
            forward.setImageResource(IntentUtils.getForwardIcon());
            forward.setOnClickListener(this);
            ImageView backward = (ImageView) contentView.findViewById(R.id.drive_mode_backward);
            backward.setImageResource(IntentUtils.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            contentView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);

            // Without forward and backward, the previous, play/pause and next buttons grow to the
            // large icon size. dp4 is the padding that centres a 40dp icon in that size, and
            // previous and next shift their icon 2dp outward by moving padding from one side to
            // the other. For example, a 160px size with 40dp = 100px and 2dp = 5px gives dp4 = 30,
            // so previous gets padding 25,30,35,30 and next gets 35,30,25,30.
            int pixelSize = ActivityLauncher.getDimensionPixel(this, R.dimen.drive_large_icon_size);
            int dp4 = (pixelSize - DensityUtils.dp2px(this, 40.0f)) / 2;
            int dp2 = DensityUtils.dp2px(this, 2.0f);
            applyIconLayout(previous, pixelSize, dp4 - dp2, dp4, dp4 + dp2, dp4);
            applyIconLayout(playPauseView, pixelSize, 0, 0, 0, 0);
            applyIconLayout(next, pixelSize, dp4 + dp2, dp4, dp4 - dp2, dp4);

            // These tags are set only in this branch, so applyViewTag styles previous and next
            // only in the enlarged layout.
            previous.setTag("previousView");
            next.setTag("nextView");
        }
        playPauseView.setOnClickListener(this);
        playModeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        // Initial sync: the pager's music list loads before the current music is applied, followed
        // by play state, mode and position.
        refreshData();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        updatePlayMode();
        onProgressUpdated(AudioController.getInstance().getPlayPosition());
    }

    /**
     * Width and height change only when the view already has layout params; the padding is always
     * applied.
     */
    private void applyIconLayout(View target, int pixelSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = pixelSize;
            layoutParams.height = pixelSize;
            target.setLayoutParams(layoutParams);
        }
        target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is used, set before the base initialisation
        // runs.
        AppUtils.setShortEdgesMode(this);
        AppUtils.setKeepScreenOn(this, true);
        return super.initData(savedInstanceState);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onMusicChanged(final Music music) {
        // Progress and current time reset to zero only when a different music arrives, so repeated
        // callbacks for the same music keep the position. The music must be non-null because its
        // fields are read directly. Seeking is disabled when the id is -1.
        boolean sameMusic = MusicUtil.isSameMusic(currentMusic, music);
        currentMusic = music;
        favoriteView.setSelected(music.isFavorite());
        if (!sameMusic) {
            seekBar.setProgress(0);
            currentTimeView.setText(IntentUtils.formatTime(0L));
        }
        totalTimeView.setText(IntentUtils.formatTime(music.getDuration()));
        seekBar.setMax(music.getDuration());
        seekBar.setEnabled(music.getId() != -1);
        runTask(new TaskRunner.NamedTask("updateMusic") {
            @Override
            public void run() {
                pagerAdapter.setCurrentMusic(music);
            }
        }, true);
    }

    @Override
    public void onMessage(Object message) {
        super.onMessage(message);
        // A MusicChangedEvent reloads the pager's music list through refreshData.
        if (message instanceof MusicChangedEvent) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        runTask(new TaskRunner.NamedTask("updateMusicList") {
            @Override
            public void run() {
                pagerAdapter.reloadMusic();
            }
        }, true);
    }

    @Override
    public void updatePlayMode() {
        // The icon follows AudioController's current mode, and the pager is refreshed along with
        // it.
        playModeView.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getAudioMode()));
        pagerAdapter.refreshDriveMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode:
                AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
                return;
            case R.id.drive_mode_backward:
                AudioController.getInstance().seekBy(IntentUtils.getBackwardSeekStep(), false);
                return;
            case R.id.drive_mode_close:
                onBackPressed();
                return;
            case R.id.drive_mode_favorite:
                // The bounce animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    ElasticAnimator.getInstance().animate(v);
                    return;
                }
                return;
            case R.id.drive_mode_forward:
                AudioController.getInstance().seekBy(IntentUtils.getForwardSeekStep(), false);
                return;
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                return;
            case R.id.drive_mode_play_pause:
                AudioController.getInstance().playOrPause();
                return;
            case R.id.drive_mode_previous:
                AudioController.getInstance().previous();
                return;
            case R.id.drive_mode_queue:
                AndroidUtil.start(this, QueueListActivity.class);
                return;
            default:
                return;
        }
    }

    @Override
    public void onProgressUpdated(int currentDuration) {
        currentTimeView.setText(IntentUtils.formatTime(currentDuration));
        // The playback position never overwrites the bar while the user holds it, so a drag is not
        // pulled back; the time text still updates.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(currentDuration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic setProgress calls from onProgressUpdated are ignored
        // here, which avoids a seek loop.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void resetProgressAfterSeek(SeekBar seekBar) {
        // The parameter shadows the field, so the posted action sets this.seekBar. Posting defers
        // the reset to the bar's message queue, after the current event is handled.
        seekBar.post(() -> this.seekBar.setProgress(AudioController.getInstance().getPlayPosition()));
    }

    @Override
    public boolean applyViewTag(Theme theme, Object tag, View view) {
        // The seekBar tag gets an accent thumb and a progress drawable built with the accent
        // colour.
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x80FFFFFF, theme.getAccentColor(), 20));
            return true;
        }
        if ("playPauseButton".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createRippleDrawable(0, theme.getRippleColor()));
            return true;
        }
        // Previous and next icons take the theme icon colour, with a ripple background whose base
        // tint depends on dark mode.
        if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            ViewUtil.setBackground(view, DrawableFactory.createRippleDrawable(
                    theme.isDarkMode() ? 0x1A000000 : 0x1AFFFFFF, theme.getRippleColor()));
            return true;
        }
        return super.applyViewTag(theme, tag, view);
    }
}
