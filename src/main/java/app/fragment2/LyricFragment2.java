/*
 * Shows the current song's lyrics in a LyricView that a LyricScrollController scrolls, inside a
 * ViewFlipper: child 0 is shown while a load runs, and children 1 to 3 reflect the state the
 * loader reports. A song change reloads lyrics only when the song, its lyric path or the view's
 * staleness has changed. Play state, progress and setting events are passed on to the view and the
 * controller. The controller is marked hidden on pause and visible on resume, and the update gate
 * stays suspended from setup until the first resume.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.dialog.LyricSearchDialog;
import app.library.ui.ListUpdateGate;
import app.lyric.LyricListener;
import app.lyric.LyricLoader;
import app.lyric.LyricScrollController;
import app.lyric.MusicHolder;

import com.eliferun.music.R;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.BaseMusicFragment;

import event.LyricConfigEvent;

import util.MusicUtil;
import util.ToastUtil;

import app.listener.SafeClickListener;

public class LyricFragment2 extends BaseMusicFragment {

    private LyricView lyricView;
    private String lyricPath;
    private Music music;
    private LyricScrollController lyricController;
    private ListUpdateGate lyricLoader;
    private ViewFlipper flipper;

    /**
     * Receives load results from LyricLoader and picks the flipper page: states 5 and 0 show child
     * 1, state 2 shows child 2, and every other state shows child 3.
     */
    private final LyricListener.Callback lyricListener = new LyricListener.Callback() {

        @Override
        public void onStateChanged(int state) {
            if (state == 5 || state == 0) {
                flipper.setDisplayedChild(1);
            } else {
                if (state == 2) {
                    flipper.setDisplayedChild(2);
                } else {
                    flipper.setDisplayedChild(3);
                }
            }
        }
    };

    @Override
    public void onMusicChanged(Music music) {
        // Both comparisons read the old fields, so they must run before the fields are overwritten
        // below; otherwise every new song would look unchanged.
        boolean sameSong = MusicUtil.isEqual(this.music, music);
        boolean samePath = MusicUtil.isEqual(music.getLyricPath(), lyricPath);
        this.music = music;
        this.lyricPath = music.getLyricPath();
        // A reload happens only when the song or its lyric path changed (or its lyric file was
        // written again), so replaying the same song keeps the loaded lyrics.
        if (sameSong && samePath && !lyricView.isStale()) {
            return;
        }
        // Child 0 stays visible until the listener reports a state, and the song's offset is
        // applied before the load starts.
        flipper.setDisplayedChild(0);
        lyricView.setTimeOffset(music.getLyricOffset());
        LyricLoader.loadWithAction(lyricView, music, lyricListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_lrc;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        lyricView = rootView.findViewById(R.id.music_play_lrc);
        // The controller is created right after the view and before applyStyle and
        // onPlayingChanged below, because both of them call into it.
        lyricController = new LyricScrollController((BaseActivity) activity, lyricView);
        lyricController.setForeground(true);
        lyricView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Clicks on a view that holds no lyrics are ignored.
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).onLyricClicked();
                }
            }
        });
        rootView.findViewById(R.id.music_play_lrc_search_layout).setOnClickListener(v -> {
            // A missing song, or one with id -1, shows the empty-list toast instead of opening the
            // search dialog.
            if (music == null || music.getId() == -1) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                LyricSearchDialog.newInstance(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        });
        flipper = rootView.findViewById(R.id.music_play_lrc_flipper);
        // Applies the stored lyric preferences once at setup, through the same path that later
        // setting events take.
        applyStyle(new LyricConfigEvent(true, true, false, true, true));
        // Starts the controller in the current play state instead of waiting for the next change.
        onPlayingChanged(AudioController.getInstance().isPlaying());
        lyricLoader = new ListUpdateGate(this);
        // The gate is created suspended and is only resumed in onResume.
        lyricLoader.suspend();
    }

    public boolean isLyricShowing() {
        // False until initViews has run.
        return lyricController != null && lyricController.hasLyric();
    }

    public void applyStyle(LyricConfigEvent event) {
        // Events that arrive before initViews are dropped. Each flag applies only its own
        // preference; align defaults to 1 and typeface style to 0 when unset.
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
                int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style);
            }
            lyricController.onSettingChanged(event);
        }
    }

    public void setLyricActive(boolean active) {
        if (lyricController != null) {
            lyricController.setForeground(active);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // The scroll controller follows the play state.
        lyricController.setPlaying(playing);
    }

    @Override
    public void onSettingChanged(Object object) {
        super.onSettingChanged(object);
        if (object instanceof LyricConfigEvent) {
            applyStyle((LyricConfigEvent) object);
        } else if (object instanceof MusicHolder) {
            // An offset change is applied only when it belongs to the song on screen; one for
            // another song is ignored.
            Music music = ((MusicHolder) object).getMusic();
            if (MusicUtil.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPause() {
        // The controller is marked hidden before the base pause runs, and onResume marks it
        // visible only after the base resume and the gate's resume.
        lyricController.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricLoader.resume();
        lyricController.setVisible(true);
    }

    @Override
    public void onProgressUpdated(int position) {
        // Progress calls made before initViews are skipped.
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }
}
