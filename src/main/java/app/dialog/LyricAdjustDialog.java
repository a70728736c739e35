/*
 * Bottom-sheet dialog that shifts the playing track's lyric timing in steps of 100 ms. The back
 * and forward buttons get a RepeatTouchListener, so a press and a hold call onFastForward, while
 * undo and close are plain clicks. Every change goes through adjustLyricOffset. It hands the
 * current Music to a Filter that edits it in place, then redraws the title, dispatches a
 * MusicHolder event and schedules a debounced save to MusicManager. createContentView fills the
 * labels and titleView before its closing onMusicChanged call, so the first title already has
 * text.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import data.MusicManager;
import app.lyric.MusicHolder;
import task.Debouncer;
import skin.Theme;
import util.DrawableFactory;
import app.util.Filter;
import util.ToastUtil;
import util.ViewUtil;
import app.widget.RepeatTouchListener;
import dialog.BaseBottomDialog;

public class LyricAdjustDialog extends BaseBottomDialog implements View.OnClickListener, RepeatTouchListener.OnFastForwardListener {
    private TextView titleView;
    private String progressLabel, normalLabel;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * Stops with a toast when no valid track is playing. It also stops silently when the filter
     * returns false, which skips the redraw, the event and the save. Otherwise the filter has
     * already changed the Music object itself.
     */
    private void adjustLyricOffset(Filter adjuster) {
        Music currentMusic = AudioController.getInstance().getCurrentMusic();
        if (!currentMusic.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        if (!adjuster.accept(currentMusic)) {
            return;
        }
        updateTitle(currentMusic.getLyricOffset());
        AudioController.getInstance().dispatchEvent(new MusicHolder(currentMusic));

        // Both values are copied into finals because the lambda runs later. The offset is read
        // after the filter ran, so the save holds the new value. The debounce key includes the
        // track id, so each track has its own pending save.
        final int musicId = currentMusic.getId();
        final int offset = currentMusic.getLyricOffset();
        // Saved once the offset has stopped changing for a while
        Debouncer.post("lyric_offset_" + musicId, () -> MusicManager.getInstance().updateLyricOffset(musicId, offset), 1500);
    }

    /**
     * Offsets are milliseconds shown as seconds. For example, -300 shows "-0.3s" with the sign
     * from the float itself, 1500 shows "+1.5s" with an added plus, and 0 shows the normal label.
     * Nothing happens before createContentView has set titleView.
     */
    private void updateTitle(int offset) {
        if (titleView != null) {
            if (offset == 0) {
                titleView.setText(progressLabel + " : " + normalLabel);
            } else if (offset < 0) {
                titleView.setText(progressLabel + " : " + (offset / 1000f) + "s");
            } else {
                titleView.setText(progressLabel + " : +" + offset / 1000f + "s");
            }
        }
    }

    /**
     * Keeps the title in step with the playing track. createContentView also calls it directly to
     * draw the starting value.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateTitle(music.getLyricOffset());
    }

    /**
     * "dialogLyricButton" views are cast without a check, and their top compound drawable (index
     * 1) is tinted, so such a view must be an AppCompatTextView with a top drawable. Returning
     * true marks the tag as handled, and other tags fall through to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View v) {
        if ("dialogLyricButton".equals(tag)) {
            AppCompatTextView lyricButton = (AppCompatTextView) v;
            DrawableCompat.setTint(lyricButton.getCompoundDrawables()[1], theme.getTextColor());
            lyricButton.setTextColor(theme.getTextColor());
            ViewUtil.setBackground(lyricButton, DrawableFactory.createTextButtonBackground(0, theme.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setTextColor(theme.getTextColor());
                ViewUtil.setBackground(textView, DrawableFactory.createTextButtonBackground(0, theme.getPressedColor()));
            }
            return true;
        }
        return super.interpretTag(theme, tag, v);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = ((BMusicActivity) activity).getString(R.string.lrc_progress);
        normalLabel = ((BMusicActivity) activity).getString(R.string.lrc_time_normal);
        titleView = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Back and forward use touch listeners instead of click listeners, so holding one keeps
        // stepping through onFastForward.
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            // Returns false when the offset is already zero, so undoing twice saves only once.
            adjustLyricOffset(item -> {
                Music music = (Music) item;
                if (music.getLyricOffset() != 0) {
                    music.setLyricOffset(0);
                    return true;
                }
                return false;
            });
            return;
        }
        if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View v) {
        // Each call adds or subtracts 100 ms with no bound. Holding back for ten steps from zero
        // reaches -1000, shown as "-1.0s".
        if (v.getId() == R.id.lrc_time_back) {
            adjustLyricOffset(item -> {
                Music music = (Music) item;
                music.setLyricOffset(music.getLyricOffset() - 100);
                return true;
            });
        } else if (v.getId() == R.id.lrc_time_forward) {
            adjustLyricOffset(item -> {
                Music music = (Music) item;
                music.setLyricOffset(music.getLyricOffset() + 100);
                return true;
            });
        }
    }
}
