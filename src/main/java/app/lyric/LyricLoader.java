/*
 * Entry points for loading lyrics into a LyricView, plus renaming of lyric paths. Each load method
 * snapshots the Music into a LyricRequest and pairs it with a LyricListener whose createHint
 * builds the hint for a result; request then sends both to LyricQueue. renameMusic and
 * renameMusicsAsync write the new lyric path to the Music objects and to MusicManager and push it
 * to AudioController. renameMusic does this synchronously with a queue invalidation;
 * renameMusicsAsync runs on a background thread and posts completion to the main thread.
 */
package app.lyric;

import android.view.View;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import util.MainThread;
import util.ToastUtil;

import r6.LyricQueue;

import app.dialog.LyricSearchDialog;

import u5.LyricResult;

import w6.LyricHint;
import w6.TextHint;

import executor.BackgroundExecutor;
import data.MusicManager;

/**
 * 歌词加载工具，提供不同触发场景下的统一入口
 */
public abstract class LyricLoader {

    public static void loadNoLyricHint(LyricView lyricView, Music music) {
        LyricRequest request = new LyricRequest(music);
        request(request, new LyricListener(lyricView) {
            @Override
            public LyricHint createHint(LyricView lyricView, LyricResult lyricResult) {
                // State 5 selects no_lrc_3; every other state selects no_lrc_1.
                int textId = lyricResult.getState() == 5 ? R.string.no_lrc_3 : R.string.no_lrc_1;
                return new TextHint(lyricView.getContext().getString(textId));
            }
        });
    }

    public static void loadWithHint(LyricView lyricView, Music music) {
        LyricRequest request = new LyricRequest(music);
        request(request, new LyricListener(lyricView) {
            @Override
            public LyricHint createHint(LyricView lyricView, LyricResult lyricResult) {
                // Only state 5 gets a highlighted no_lrc_3 hint; every other state gets an empty
                // text hint.
                if (lyricResult.getState() == 5) {
                    TextHint hint = new TextHint(lyricView.getContext().getString(R.string.no_lrc_3));
                    hint.setHighlight(true);
                    return hint;
                }
                return new TextHint("");
            }
        });
    }

    public static void load(LyricView lyricView, Music music) {
        loadWithAction(lyricView, music, null);
    }

    public static void loadWithAction(LyricView lyricView, Music music, LyricListener.Action action) {
        LyricRequest request = new LyricRequest(music);
        LyricListener listener = new LyricListener(lyricView) {
            @Override
            public LyricHint createHint(LyricView lyricView, LyricResult result) {
                // State 5 uses the listener's default hint; other states show a lyric_load_failed
                // hint whose click opens LyricSearchDialog.
                if (result.getState() == 5) {
                    return createDefaultHint(lyricView, result);
                }
                return new TextHint(lyricView.getContext().getString(R.string.lyric_load_failed), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A music id of -1 only shows a list_is_empty toast. The dialog also needs
                        // a BaseActivity context for its fragment manager, otherwise the click
                        // does nothing.
                        if (music.getId() == -1) {
                            ToastUtil.show(lyricView.getContext(), R.string.list_is_empty);
                            return;
                        }
                        if (lyricView.getContext() instanceof BaseActivity) {
                            LyricSearchDialog.newInstance(music)
                                    .show(((BaseActivity) lyricView.getContext()).getSupportFragmentManager(), null);
                        }
                    }
                });
            }
        };
        // load reaches this with a null action.
        listener.setAction(action);
        request(request, listener);
    }

    public static void request(LyricRequest request, LyricCallback callback) {
        // Every load method funnels through here with the same fixed value 7; since this is
        // public, any LyricCallback can be passed.
        LyricQueue.getInstance().load(request, 7, callback);
    }

    public static void renameMusic(Music music, String title) {
        music.setLyricPath(title);
        MusicManager.getInstance().updateLyricPath(music.getId(), title);
        // Built after setLyricPath, so the invalidated request carries the new lyric path;
        // LyricRequest equality compares music path and lyric path.
        LyricRequest request = new LyricRequest(music);
        LyricQueue.getInstance().invalidate(request);
        // The lambda copies only the lyric path from the renamed Music onto the target it
        // receives.
        AudioController.getInstance().updateMusicWith(music, (target, source) -> {
            ((Music) target).setLyricPath(((Music) source).getLyricPath());
        }, null);
    }

    public static void renameMusicsAsync(String oldTitle, String newTitle, Runnable onComplete) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> musics = MusicManager.getInstance().queryMusicList(-1);
                List<Music> updatedMusics = new ArrayList<>();
                for (Music music : musics) {
                    // Matched by exact equality with oldTitle, so music with a null lyric path is
                    // never renamed; oldTitle itself must not be null.
                    if (oldTitle.equals(music.getLyricPath())) {
                        music.setLyricPath(newTitle);
                        updatedMusics.add(music);
                    }
                }
                if (!updatedMusics.isEmpty()) {
                    for (Music m : updatedMusics) {
                        MusicManager.getInstance().updateLyricPath(m.getId(), m.getLyricPath());
                    }
                }
                // AudioController is updated on the main thread even when no music matched, and
                // onComplete, if given, runs right after it.
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateMusics(updatedMusics);
                        if (onComplete != null) onComplete.run();
                    }
                });
            }
        });
    }


}
