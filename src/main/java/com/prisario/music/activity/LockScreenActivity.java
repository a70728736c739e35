/*
 * Shows the playing track over the keyguard and mirrors AudioController. initData lets the window
 * show when locked, and initView wires the views and reads the controller's queue, track and play
 * state. Later changes arrive through onMusicChanged, onPlayingChanged and MusicChangedEvent
 * messages. Buttons and queue rows only call into AudioController, and the screen keeps no
 * playback state of its own.
 */
package com.prisario.music.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.sort.LockQuitMenu;
import event.MusicChangedEvent;
import image.ImageLoader;
import listener.ListItemClickListener;
import ui.adapter.LockScreenQueueAdapter;
import util.ViewUtil;

/**
 * The player shown over the keyguard, opened by LockScreenController (its action) when the screen
 * goes off during playback: the clock, the playing track with its controls and the queue. Swiping
 * the page to the right (LockRightLayout) closes it.
 */
public class LockScreenActivity extends BMusicActivity implements View.OnClickListener, ListItemClickListener {
    private TextView titleView;
    private TextView artistView;
    private ImageView artworkView;
    private ImageView backgroundView;
    private ImageView playPauseView;
    private LockScreenQueueAdapter queueAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // setShowWhenLocked exists from API 27 (O_MR1); older versions use the window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // The stored format: 0 is 12-hour, 1 24-hour, 2 the system's choice.
        int format = MusicPreferences.getInstance().getLockTimeFormat();
        TextClock clock = contentView.findViewById(R.id.lock_screen_time);
        // TextClock uses the 12-hour pattern when the system is set to 12-hour time and the
        // 24-hour pattern otherwise. So a format of 1 gives HH:mm in both cases, 0 gives h:mm in
        // both, and 2 gives h:mm on a 12-hour system and HH:mm on a 24-hour one.
        clock.setFormat12Hour(format == 1 ? "HH:mm" : "h:mm");
        clock.setFormat24Hour(format == 0 ? "h:mm" : "HH:mm");
        titleView = contentView.findViewById(R.id.lock_screen_title);
        artistView = contentView.findViewById(R.id.lock_screen_artist);
        artworkView = contentView.findViewById(R.id.lock_screen_artwork);
        // The lock_background setting: 0 shows the theme's background (the page's tag), 1 the
        // track's artwork over it.
        backgroundView = contentView.findViewById(R.id.lock_screen_background);
        // When the setting is 0 the background view is gone, and onMusicChanged then skips loading
        // artwork into it.
        ViewUtil.setGone(backgroundView, MusicPreferences.getInstance().getInt("lock_background", 1) == 0);
        // The selected state marks playback; onPlayingChanged keeps it in step.
        playPauseView = contentView.findViewById(R.id.lock_screen_play_pause);
        playPauseView.setOnClickListener(this);
        contentView.findViewById(R.id.lock_screen_previous).setOnClickListener(this);
        contentView.findViewById(R.id.lock_screen_next).setOnClickListener(this);
        contentView.findViewById(R.id.lock_screen_more).setOnClickListener(this);

        RecyclerView queueView = contentView.findViewById(R.id.lock_screen_queue);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        queueAdapter = new LockScreenQueueAdapter(this, getLayoutInflater());
        // Row taps come back to onItemClick.
        queueAdapter.setListener(this);
        queueView.setAdapter(queueAdapter);
        // No callback reports the state at startup, so it is read from the controller.
        refreshData();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        ImageLoader.loadMusic(artworkView, music, 4);
        // Artwork goes into the background only while that view is shown.
        if (backgroundView.getVisibility() == View.VISIBLE) {
            ImageLoader.loadMusic(backgroundView, music, 0);
        }
        // The queue marks the new track as current.
        queueAdapter.updateCurrent(music);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseView.setSelected(playing);
    }

    @Override
    public void refreshData() {
        // The queue is reloaded whole from the controller's play list.
        queueAdapter.setMusicList(AudioController.getInstance().getPlayList(false));
    }

    @Override
    public void onMessage(Object event) {
        // The base class gets the message first; a MusicChangedEvent then reloads the queue as
        // well.
        super.onMessage(event);
        if (event instanceof MusicChangedEvent) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_screen_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.lock_screen_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.lock_screen_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.lock_screen_more) {
            // The more button opens LockQuitMenu anchored to itself.
            new LockQuitMenu(this).show(v);
        }
    }

    /**
     * A queue row: its favourite and remove buttons act on the track, the row itself plays it.
     */
    @Override
    public void onItemClick(Object item, View view, int position) {
        if (view.getId() == R.id.music_item_favorite) {
            AudioController.getInstance().toggleFavorite((Music) item);
        } else if (view.getId() == R.id.music_item_remove) {
            // Remove and play both act on the row's position, which matches the controller's play
            // list because the adapter is filled from it.
            AudioController.getInstance().removeMusicAt(position);
        } else {
            AudioController.getInstance().setMusic(null, position);
        }
    }
}
