/*
 * Shows the current track's lyrics full screen and keeps them in step with playback. initViews
 * builds a LyricScrollController over the LyricView and pushes the stored lyric preferences into
 * it. After that, the music, play-state, progress and setting callbacks forward changes to the
 * view or the controller. currentMusic records the track last loaded, so later lyric-offset
 * updates apply only to that track. Pause and resume switch the controller's visibility off and
 * on.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.audio.AudioController;
import app.lyric.LyricLoader;
import app.lyric.LyricScrollController;
import app.lyric.MusicHolder;
import app.core.MusicPreferences;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.BaseMusicFragment;

import event.LyricConfigEvent;

import util.MusicUtil;

import app.listener.SafeClickListener;

/**
 * Fragment fo full screen lyric.
 *
*/
public class LyricFragment extends BaseMusicFragment {
    private LyricScrollController lyricController;
    private LyricView lyricView;
    private Music currentMusic;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.findViewById(R.id.full_lyric_back).setOnClickListener(v -> goBack());

        lyricView = rootView.findViewById(R.id.full_lyric_view);
        // Both the back button and a tap on the lyric text leave the screen; the lyric tap goes
        // through SafeClickListener's onSafeClick rather than a plain lambda.
        lyricView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                goBack();
            }
        });
        lyricController = new LyricScrollController((BaseActivity) activity, lyricView);
        lyricController.setForeground(true);

        // Replays the stored lyric preferences once, through the same path later setting changes
        // use, so the new view starts with the saved look.
        applyLyricSettings(new LyricConfigEvent(true, true, false, true, true));
        onPlayingChanged(AudioController.getInstance().isPlaying());
    }

    /**
     * Re-reads from MusicPreferences only the aspects the event flags as changed. Alignment
     * defaults to 1 and the typeface index to 0 when unset. The lyricView null check lets this run
     * before initViews, and the controller receives every event whatever its flags.
     */
    public void applyLyricSettings(LyricConfigEvent event) {
        if (lyricView != null) {
            if (event.isTextSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (event.isTextColorChanged()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (event.isAlignChanged()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (event.isStyleChanged()) {
                int typefaceIndex = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(typefaceIndex);
            }
        }
        if (lyricController != null) {
            lyricController.onSettingChanged(event);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        currentMusic = music;
        LyricLoader.load(lyricView, music);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        lyricController.setPlaying(playing);
    }

    @Override
    public void onSettingChanged(Object object) {
        super.onSettingChanged(object);
        if (object instanceof LyricConfigEvent) {
            applyLyricSettings((LyricConfigEvent) object);
        } else if (object instanceof MusicHolder) {
            Music music = ((MusicHolder) object).getMusic();
            // Offset changes for any other track are ignored, so they can't shift the lyrics being
            // shown.
            if (MusicUtil.isEqual(currentMusic, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setVisible(true);
        // Jumps the lyrics to the current play position on return instead of waiting for the next
        // progress callback.
        onProgressUpdated(AudioController.getInstance().getPlayPosition());
    }

    @Override
    public void onProgressUpdated(int currentTime) {
        lyricView.setCurrentTime(currentTime);
    }
}
