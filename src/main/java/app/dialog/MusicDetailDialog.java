/*
 * Shows a song's details in a themed dialog: title, album, artist, genre, path, duration, size,
 * date, bit rate and sample rate, with buttons to close or to open the tag editor. onCreateView
 * fills the fields from the Music in the arguments. When bit rate or sample rate is not yet known,
 * AudioInfoReader reads both on BackgroundExecutor, they are saved on the Music, and showAudioInfo
 * displays them via MainThread. interpretTag colours the text and buttons for light or dark
 * themes.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.IntentUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import dialog.BaseThemeDialog;

import model.AudioInfoReader;
import executor.BackgroundExecutor;

import skin.Theme;

import util.DensityUtils;
import util.DrawableFactory;
import util.MainThread;
import util.StringUtils;

public class MusicDetailDialog extends BaseThemeDialog implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateView and used there without a null check, so the dialog
     * must be created with a song.
     */
    private Music music;
    private TextView bitTextView;
    private TextView sampleTextView;

    public static MusicDetailDialog newInstance(Music music) {
        return newInstance(music, null);
    }

    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Values of zero or below, such as -1 from a failed read, show "unknown"; e.g. a sampleRate of
     * 44100 shows "44100 Hz".
     */
    private void showAudioInfo(int bit, int sampleRate) {
        if (sampleTextView == null) return;
        if (sampleRate <= 0) {
            sampleTextView.setText("unknown");
        } else {
            sampleTextView.setText(sampleRate + " Hz");
        }
        if (bit <= 0) {
            bitTextView.setText("unknown");
        } else {
            // Rates below 1000 show as bps; larger ones use integer division into kbps, so 320000
            // shows "320 kbps" and 128999 shows "128 kbps".
            if (bit < 1000) {
                bitTextView.setText(bit + " " + "bps");
            } else {
                bitTextView.setText(bit / 1000 + " " + "kbps");
            }
        }
    }

    @Override
    public boolean interpretTag(Theme config, Object tag, View tagView) {
        // Both message tags return true even for views that are not TextViews, so those views skip
        // the base styling.
        if ("dialogContentMessage".equals(tag)) {
            if (tagView instanceof TextView) {
                ((TextView) tagView).setTextColor(config.isLightTheme() ? 0xff303030 : 0xffffffff);
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (tagView instanceof TextView) {
                ((TextView) tagView).setTextColor(config.isLightTheme() ? 0x99303030 : 0xccffffff);
            }
            return true;
        } else if ("buttonEdit".equals(tag)) {
            ((TextView) tagView).setTextColor(config.isLightTheme() ? 0xde000000 : 0xffffffff);
            // The edit button gets a faint translucent fill, black on light themes and white on
            // dark, with a stronger press colour and 8dp corners. Cancel uses the theme colour
            // with white text.
            int pressBgColor = config.isLightTheme() ? 0x26000000 : 0x33FFFFFF;
            tagView.setBackground(DrawableFactory.createRoundedPressedDrawable(config.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF,
                    pressBgColor, DensityUtils.dp2px(activity, 8f)));
            return true;
        } else if ("buttonCancel".equals(tag)) {
            ((TextView) tagView).setTextColor(0xffffffff);
            tagView.setBackground(DrawableFactory.createRoundedPressedDrawable(config.getThemeColor(), 0x33FFFFFF, DensityUtils.dp2px(activity, 8f)));
            return true;
        }
        return super.interpretTag(config, tag, tagView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.start(activity, music);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            // A null title keeps the title from the layout.
            title = getArguments().getString("title", null);
        }
        // Inflated against the container without attaching to it, so the layout params from the
        // XML apply.
        View contentView = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            TextView textView = contentView.findViewById(R.id.dialog_title);
            textView.setText(title);
        }
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) contentView.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) contentView.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) contentView.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) contentView.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) contentView.findViewById(R.id.tv_music_detail_duration)).setText(IntentUtils.formatDuration(music.getDuration()));
        ((TextView) contentView.findViewById(R.id.tv_music_detail_size)).setText(IntentUtils.formatFileSize(getActivity(), music.getSize()));
        ((TextView) contentView.findViewById(R.id.tv_music_detail_date)).setText(StringUtils.formatDate(music.getDate(), "yyyy-MM-dd HH:mm"));
        bitTextView = contentView.findViewById(R.id.tv_music_detail_bit);
        sampleTextView = contentView.findViewById(R.id.tv_music_detail_sample);
        // A value of -1 in either field means not yet read; both are then read together.
        if (music.getBitRate() == -1 || music.getSampleRate() == -1) {
            // bit rate and sample rate are read from the file once and cached on the music
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final int[] sampleInfo = AudioInfoReader.getInstance().readAudioInfo(music);
                    // Index 0 holds the bit rate and index 1 the sample rate. If the reader
                    // returns -1 again, the next opening reads the file again.
                    music.setBitRate(sampleInfo[0]);
                    music.setSampleRate(sampleInfo[1]);
                    MainThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through MainThread because text views are updated here; the
                            // values come from this read, not from the Music.
                            showAudioInfo(sampleInfo[0], sampleInfo[1]);
                        }
                    });
                }
            });
        } else {
            // Values that are already known are shown synchronously.
            showAudioInfo(music.getBitRate(), music.getSampleRate());
        }
        return contentView;
    }
}
