/*
 * Builds the play screen's controls and keeps them in sync with AudioController and
 * PlayerStateNotifier. initViews wires each button to onClick or a RepeatTouchListener. It also
 * pulls the current track, play mode, playing state, tempo and sleep timer into the views, and
 * registers with PlayerStateNotifier until onDestroyView. After that, callbacks update the seek
 * bar, time labels, icons and sleep timer, while onClick turns taps into AudioController calls,
 * dialogs or activities. currentMusic holds the track the labels show, and the lyric and
 * visualizer buttons act on the child MusicPlayPagerFragment in the pager container.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.audio.PlayerStateNotifier;
import app.audio.VolumeController;
import app.core.MusicPreferences;
import app.dialog.LyricSearchDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicMenuDialog3;
import app.dialog.TempoDialog;
import app.fragment.BaseFragment;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import dialog.BaseMusicFragment;

import playmode.PlayModeUtil;

import app.event.MusicEvent;

import skin.Theme;
import theme.ThemeManager;

import app.widget.RepeatTouchListener;

import util.ColorUtil;
import util.DrawableFactory;
import util.MusicUtil;
import util.NetworkUtils;
import util.ToastUtil;
import util.ViewUtil;

/**
* Content of the music play screen.
 *
 */
public class PlayContentFragment extends BaseMusicFragment implements View.OnClickListener, SeekBar.OnSeekChangeListener, PlayerStateNotifier.PlayerListener {

    private ViewFlipper flipper1;
    private ViewFlipper flipper2;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private ImageView playPauseIcon;
    private ImageView modeIcon;
    private ImageView tempoIcon;
    private Music currentMusic;
    private ImageView visualizerIcon;
    private ViewFlipper sleepFlipper;
    private TextView sleepText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseIcon = rootView.findViewById(R.id.control_play_pause);
        playPauseIcon.setOnClickListener(this);
        modeIcon = rootView.findViewById(R.id.control_mode);
        modeIcon.setOnClickListener(this);
        flipper1 = rootView.findViewById(R.id.music_play_flipper_1);
        flipper2 = rootView.findViewById(R.id.music_play_flipper_2);

        // Previous/Next with Long-Press seek
        rootView.findViewById(R.id.control_previous)
                .setOnTouchListener(new RepeatTouchListener(500,
                        v -> AudioController.getInstance().seekBy(IntentUtils.getBackwardStep(), false),
                        v -> AudioController.getInstance().previous()));

        // A tap plays the next track; holding repeats a forward seek by IntentUtils' step, with
        // the same 500 passed to the listener as for the previous button.
        rootView.findViewById(R.id.control_next)
                .setOnTouchListener(new RepeatTouchListener(500,
                        v -> AudioController.getInstance().seekBy(IntentUtils.getForwardStep(), false),
                        v -> AudioController.getInstance().playNext()));

        // The extra seek buttons exist only when the show_forward_backward preference is on. They
        // repeat the seek while held, and are otherwise removed from the layout with GONE.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView control = rootView.findViewById(R.id.control_forward);
            control.setImageResource(IntentUtils.getForwardIcon());
            control.setOnTouchListener(new RepeatTouchListener(500, v -> AudioController.getInstance().seekBy(IntentUtils.getForwardStep(), false)));
            control = rootView.findViewById(R.id.control_backward);
            control.setImageResource(IntentUtils.getBackwardIcon());
            control.setOnTouchListener(new RepeatTouchListener(500, v -> AudioController.getInstance().seekBy(IntentUtils.getBackwardStep(), false)));
        } else {
            rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.control_equalizer).setOnClickListener(this);

        // Pulls the current state once, because the callbacks only report later changes;
        // onMusicChanged needs the time views and progress bar found above.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayModeChanged();
        onPlayingChanged(AudioController.getInstance().isPlaying());
        // Adds the pager only on first creation. After recreation the child fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.music_play_fragment_pager_container, new MusicPlayPagerFragment())
                    .commit();
        }

        tempoIcon = rootView.findViewById(R.id.music_play_tempo);
        tempoIcon.setVisibility(View.VISIBLE);
        tempoIcon.setOnClickListener(this);
        ImageViewCompat.setImageTintList(tempoIcon, ColorUtil.createSelectedColorList(0xFFFFFFFF, ThemeManager.getInstance().getCurrentTheme().getThemeColor()));

        // Must come after tempoIcon is assigned, because onSettingChanged skips the icon while it
        // is null.
        onSettingChanged(VolumeController.getTempoEvent());

        rootView.findViewById(R.id.music_play_add).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_more).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lyric_setting).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lyric_search).setOnClickListener(this);
        visualizerIcon = rootView.findViewById(R.id.music_play_visualizer_icon);
        visualizerIcon.setOnClickListener(this);

        sleepFlipper = rootView.findViewById(R.id.music_play_sleep_flipper);
        sleepFlipper.setOnClickListener(this);
        sleepText = rootView.findViewById(R.id.music_play_sleep_text);
        PlayerStateNotifier.getInstance().addListener(this);
        // Shows the timer state as it is now, since the listener only reports later changes.
        updateSleepTimer(PlayerStateNotifier.getInstance().getSleepMode(), PlayerStateNotifier.getInstance().getSleepTimeLeft());
    }

    /**
     * Both flippers switch together: child 1 for the lyric page, child 0 otherwise.
     */
    public void setFlipperPage(boolean isLyric) {
        flipper1.setDisplayedChild(isLyric ? 1 : 0);
        flipper2.setDisplayedChild(isLyric ? 1 : 0);
    }

    public void setVisualizerSelected(boolean selected) {
        ViewUtil.setSelectedState(visualizerIcon, selected);
    }

    /**
     * Handles the theme tags this screen defines and returns true so the caller stops; any other
     * tag falls through to the base handling.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(0x80ffffff, theme.getThemeColor(), 4));
            return true;
        } else if ("selectIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorList(0xFFFFFFFF, theme.getThemeColor()));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Compares with the previous track before overwriting it. The duration label and bar
        // maximum are refreshed every time, but the position resets to 0 only for a different
        // track, and seeking is disabled for a track whose id is -1.
        boolean sameMusic = MusicUtil.isEqual(currentMusic, music);
        currentMusic = music;
        totalTimeView.setText(IntentUtils.formatTime(music.getDuration()));
        if (!sameMusic) {
            progressBar.setProgress(0);
            progressBar.setEnabled(music.getId() != -1);
            currentTimeView.setText(IntentUtils.formatTime(0));
        }
        progressBar.setMax(music.getDuration());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Only drags seek. setProgress calls from onProgressUpdated arrive with byUser false, so
        // they don't loop back into seekTo.
        if (byUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void syncProgress(SeekBar seekBar) {
        // Snaps the bar to the player's current position on the next pass of the bar's message
        // queue.
        seekBar.post(() -> progressBar.setProgress(AudioController.getInstance().getPlayPosition()));
    }

    @Override
    public void updateSleepTimer(int mode, long leftTime) {
        // Modes 0 and 1 show the countdown page with the remaining time. Mode 2 shows the other
        // page with a zero label. Any other mode leaves the views unchanged.
        switch (mode) {
            case 0:
            case 1:
                sleepFlipper.setDisplayedChild(1);
                sleepText.setText(IntentUtils.formatTime(leftTime));
                break;
            case 2:
                sleepFlipper.setDisplayedChild(0);
                sleepText.setText(IntentUtils.formatTime(0));
                break;
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseIcon.setSelected(playing);
    }

    @Override
    public void onSettingChanged(Object object) {
        // Only a duration update for the shown track changes the bar maximum and the total label;
        // events for other tracks are dropped.
        if (object instanceof MusicEvent) {
            Music music = ((MusicEvent) object).getMusic();
            if (MusicUtil.isEqual(music, currentMusic)) {
                progressBar.setMax(music.getDuration());
                totalTimeView.setText(IntentUtils.formatTime(music.getDuration()));
            }
            return;
        }
        if (object instanceof VolumeController.StereoBalanceEvent) {
            VolumeController.StereoBalanceEvent stereoBalanceEvent = (VolumeController.StereoBalanceEvent) object;
            if (tempoIcon != null) {
                // The tempo icon is marked selected when speed or pitch is more than 0.001 from
                // 0.5. For example, speed 0.5 with pitch 0.52 differs by 0.02 and selects it,
                // while a pitch of 0.5005 does not.
                boolean changed = Math.abs(stereoBalanceEvent.getSpeed() - 0.5f) > 0.001f || Math.abs(stereoBalanceEvent.getPitch() - 0.5f) > 0.001f;
                tempoIcon.setSelected(changed);
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        modeIcon.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.control_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.control_backward) {
            AudioController.getInstance().seekBy(IntentUtils.getBackwardStep(), false);
        } else if (id == R.id.control_forward) {
            AudioController.getInstance().seekBy(IntentUtils.getForwardStep(), false);
        } else if (id == R.id.control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.control_mode) {
            AudioController.getInstance().setAudioMode(PlayModeUtil.getNextMode());
        } else if (id == R.id.control_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (id == R.id.music_play_tempo) {
            TempoDialog.newInstance().show(getActivityFragmentManager(), null);
        } else if (id == R.id.music_play_add) {
            // Unsupported tracks are reported first. Otherwise a track failing isValidMusic gets
            // the empty-list message, and only a valid one opens the playlist picker.
            if (IntentUtils.isUnsupportedMusic(currentMusic)) {
                ToastUtil.showToast(activity, R.string.music_unsupported);
            }else if (!IntentUtils.isValidMusic(currentMusic)) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
            }else {
                ActivityPlaylistSelect.startWithMusic(activity, currentMusic);
            }
        } else if (id == R.id.music_play_lyric_setting) {
            BaseFragment fragment = findChildFragmentById(R.id.music_play_fragment_pager_container);
            if (fragment instanceof MusicPlayPagerFragment) {
                boolean isLyricPage = ((MusicPlayPagerFragment) fragment).isLyricVisible();
                LyricSettingDialog.showLyricSettings((BaseActivity) activity, isLyricPage);
            }
        } else if (id == R.id.music_play_lyric_search) {
            // Lyric search needs a non-empty queue; with zero queued tracks it stops at a toast.
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
                return;
            }
            LyricSearchDialog.newInstance(currentMusic).show(getChildFragmentManager(), null);
        } else if (id == R.id.music_play_visualizer_icon) {
            BaseFragment fragment = findChildFragmentById(R.id.music_play_fragment_pager_container);
            if (fragment instanceof MusicPlayPagerFragment) {
                MusicPlayPagerFragment playPagerFragment = (MusicPlayPagerFragment) fragment;
                // The icon's selected state, set through setVisualizerSelected, decides the page:
                // a selected icon switches the pager to page 0, otherwise to page 1.
                if (visualizerIcon.isSelected()) {
                    playPagerFragment.setFlipperPage(0);
                } else {
                    playPagerFragment.setFlipperPage(1);
                }
            }
        } else if (id == R.id.music_play_sleep_flipper) {
            // ActivitySleep opens only when NetworkUtils.isClickAllowed returns true.
            if (NetworkUtils.isClickAllowed()) {
                AndroidUtil.start(activity, ActivitySleep.class);
            }
        } else if (id == R.id.music_play_more) {
            if (IntentUtils.isUnsupportedMusic(currentMusic)) {
                ToastUtil.showToast(activity, R.string.music_unsupported);
            } else if (!IntentUtils.isValidMusic(currentMusic)) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
            }else {
                MusicMenuDialog3.newInstance(currentMusic).show(getActivityFragmentManager(), null);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views go away, pairing the addListener in initViews so later
        // notifications don't reach released views.
        PlayerStateNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the position on return rather than waiting for the next progress callback.
        onProgressUpdated(AudioController.getInstance().getPlayPosition());
    }

    @Override
    public void onProgressUpdated(int currentTime) {
        // While the user holds the bar its position is left alone, so the drag isn't overwritten;
        // the time label still follows playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(currentTime);
        }
        currentTimeView.setText(IntentUtils.formatTime(currentTime));
    }
}
