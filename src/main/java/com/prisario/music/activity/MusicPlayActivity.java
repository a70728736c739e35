package com.prisario.music.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;

import java.util.List;

import app.fragment2.PlayContentFragment;
import c6.VisualizerManager;
import util.StatusBarUtil;

/**
 * The now-playing screen: hosts PlayContentFragment (title, artist, artwork, progress and
 * controls, with the info and lyric pages and the visualizer).
 */
public class MusicPlayActivity extends BMusicActivity {
    /**
     * Only compared in onPermissionsGranted, so it just has to differ from this screen's other
     * request codes.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    private boolean lyricMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(view.findViewById(R.id.action_bar_margin_top));
        // After a restore the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PlayContentFragment())
                    .commit();
        }
    }

    /**
     * In lyric mode the play controls are hidden so the lyrics take the screen.
     */
    public void setLyricMode(boolean lyricMode) {
        this.lyricMode = lyricMode;
        // findFragmentById gives null when the controls are not in the current layout. The mode is
        // still recorded.
        View controls = findViewById(R.id.music_play_control_layout);
        if (controls != null) {
            controls.setVisibility(lyricMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A tap on the shown lyrics turns lyric mode on or off.
     */
    public void onLyricClicked() {
        setLyricMode(!lyricMode);
    }

    /**
     * The visualizer page was turned to: reading the sound output needs RECORD_AUDIO.
     */
    public void onFlipperChanged() {
        // Asks only when the permission is missing. When it is already granted, nothing happens
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // The visualizer is updated again once capture has been allowed.
            VisualizerManager.getInstance().update();
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // The visualizer captures only while music plays.
        VisualizerManager.getInstance().update();
    }
}
