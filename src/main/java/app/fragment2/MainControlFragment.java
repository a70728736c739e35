/*
 * Drives the playback bar: a looping pager of songs, a play/pause button, a disabled progress bar,
 * and buttons for the next track and the queue dialog. Player callbacks that arrive while the
 * fragment is not resumed only set needsResume. onResume then rebuilds the list, progress and
 * pages in one pass. The pager's list comes from the audio mode or from the play list, depending
 * on showFavorites. A user swipe is turned back into a play-list index and handed to the
 * AudioController singleton.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.MusicPreferences;
import app.dialog.QueueListDialog;
import event.MusicChangedEvent;
import app.event.SlidingChangedEvent;
import ui.adapter.MusicControlPagerAdapter;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import dialog.BaseMusicFragment;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment extends BaseMusicFragment implements LoopViewPager.OnPageChangeListener, View.OnClickListener {

    private LoopViewPager viewPager;
    private ImageView playPauseButton;
    private SeekBar progressBar;

    private MusicControlPagerAdapter adapter;
    /**
     * Starts true, so the first onResume performs a full refresh even if no playlist callback has
     * arrived yet.
     */
    private boolean needsResume = true;
    /**
     * Chooses the pager's source list. When true it shows the audio mode's list, otherwise the
     * play list. onPlayModeChanged keeps it in step with the mode.
     */
    private boolean showFavorites;

    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music == null) return;

        // The maximum is set even when the fragment is not resumed, so the scale is already right
        // when onResume restores the position.
        progressBar.setMax(music.getDuration());
        // A song with id -1 resets the bar to zero here; other songs keep the current progress
        // until the next onProgressUpdated call.
        if (music.getId() == -1) {
            progressBar.setProgress(0);
        }

        // When not resumed, the pager is left alone, and onResume replays the change through
        // onPlayListChanged and refreshAll.
        if (!isResumed()) {
            needsResume = true;
            return;
        }

        // Scrolls to the controller's current song rather than the argument, then redraws every
        // page.
        adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
        adapter.refreshAll();
    }

    @Override
    public void onPlayListChanged() {
        if (!isResumed()) {
            needsResume = true;
            return;
        }

        // A new list is filled, so the adapter does not share the list object returned by the
        // controller.
        List<Music> musicList = new ArrayList<>();
        if (showFavorites) {
            musicList.addAll(AudioController.getInstance().getAudioMode().getMusicList());
        } else {
            musicList.addAll(AudioController.getInstance().getPlayList(true));
        }
        // An empty source still yields one page holding Music.getEmptyMusic(), so the adapter
        // never gets an empty list.
        if (musicList.isEmpty()) {
            musicList.add(Music.getEmptyMusic());
        }
        adapter.setMusicList(musicList);
        adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
        // Passes the current play position, which onProgressUpdated writes straight to the
        // progress bar.
        onProgressUpdated(AudioController.getInstance().getPlayPosition());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // 滑动切歌
        boolean slidingEnable = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        // Read once here; onPlayModeChanged later compares against this value to decide whether a
        // reload is needed.
        showFavorites = AudioController.getInstance().getAudioMode().isEnabled();
        progressBar = rootView.findViewById(R.id.main_music_progress);
        // The bar is disabled, and its value is set only by onMusicChanged and onProgressUpdated.
        progressBar.setEnabled(false);
        playPauseButton = rootView.findViewById(R.id.main_play_pause);
        viewPager = rootView.findViewById(R.id.main_control_pager);
        adapter = new MusicControlPagerAdapter(layoutInflater);
        // The swipe preference goes to both the adapter and the pager, and a SlidingChangedEvent
        // later updates the same pair.
        adapter.setSlidingEnabled(slidingEnable);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(slidingEnable);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.main_next).setOnClickListener(this);
        rootView.findViewById(R.id.main_list).setOnClickListener(this);
        // Syncs the button's selected state with whether playback is already running.
        onPlayingChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position, boolean isUser) {
        // Only selections with isUser true change the song; other page selections cause no change.
        if (isUser) {
            // The first user swipe turns the slide hint off for good by writing the preference.
            if (adapter.isShowSlideHint()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                adapter.setShowSlideHint(false);
            }
            // The page's song is looked up in the play list, and its index there is what setMusic
            // receives.
            int index = IntentUtils.indexOf(AudioController.getInstance().getPlayList(true), adapter.getMusic(position));
            AudioController.getInstance().setMusic(null, index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onSettingChanged(Object o) {
        super.onSettingChanged(o);
        if (o instanceof MusicChangedEvent) {
            onPlayListChanged();
        } else if (o instanceof SlidingChangedEvent && viewPager != null) {
            boolean enable = ((SlidingChangedEvent) o).isSlidingEnabled();
            viewPager.setEnabled(enable);
            adapter.setSlidingEnabled(enable);
        }
    }

    @Override
    public void onPlayModeChanged() {
        boolean favoriteShow = AudioController.getInstance().getAudioMode().isEnabled();
        // Reloads only when the mode's enabled flag actually flips, e.g. false to true; repeated
        // notifications with the same value do nothing.
        if (showFavorites == favoriteShow) return;
        showFavorites = favoriteShow;
        onPlayListChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.main_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.main_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.main_list:
                // The queue dialog uses the host's fragment manager, so the host must be a
                // BaseActivity or this cast fails.
                QueueListDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so onPlayListChanged sees a resumed fragment
        // and does not set it again.
        if (needsResume) {
            needsResume = false;
            onPlayListChanged();
            onProgressUpdated(AudioController.getInstance().getPlayPosition());
            adapter.refreshAll();
        }
    }

    @Override
    public void onProgressUpdated(int position) {
        progressBar.setProgress(position);
    }
}
