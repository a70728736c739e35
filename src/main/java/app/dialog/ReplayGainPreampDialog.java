/*
 * Lets the user set two preamp gains, one for tracks with a gain tag and one for tracks without,
 * using two seek bars mapped onto -15 to +15 dB. onCreateView loads both values from
 * MusicPreferences and places the bars, and onProgressChanged keeps each label in step while
 * dragging. OK saves both gains and hands them to the player through a callback, Reset moves both
 * bars to their midpoint, and Cancel closes without saving. Nothing is saved or applied until OK
 * is pressed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.core.MusicPreferences;
import effect.AudioEqualizer;
import math.MathUtil;
import skin.Theme;
import util.DrawableFactory;

import java.util.HashMap;
import java.util.Map;

import dialog.BaseThemeDialog;

public class ReplayGainPreampDialog extends BaseThemeDialog
        implements View.OnClickListener, SeekBar.OnSeekChangeListener {
    private SeekBar withoutTagSeek;
    private SeekBar withTagSeek;
    private TextView withTagText;

    private TextView withoutTagText;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    // Maps the seek bar position onto the -15dB..+15dB range
    private float progressToGain(SeekBar seekBar) {
        // Divides by the bar's own max, so the mapping holds whatever max the layout gives each
        // bar.
        return MathUtil.fromFraction(-15.f, 15.f, (float) seekBar.getProgress() / seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds the label to one decimal place: a gain of 3.14159 becomes 31.4159, rounds to 31,
        // and is shown as 3.1.
        float gain = Math.round(MathUtil.fromFraction(-15.f, 15.f, (float) progress / seekBar.getMax()) * 10) / 10.f;
        // Only positive gains get a "+"; zero shows as "0.0dB", and negative values carry their
        // own minus sign.
        String text = (gain > 0 ? "+" : "") + gain + "dB";
        // Both bars share this listener, and reference comparison picks which label to update.
        if (seekBar == this.withTagSeek) {
            withTagText.setText(text);
        } else if (seekBar == this.withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean interpretTag(Theme theme, Object object, View view) {
        if ("dialogSeekBar".equals(object)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getAccentColor());
                seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(theme.getPressedColor(), theme.getAccentColor(), 4));
            }
            return true;
        }
        if ("dialogButton".equals(object)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                view.setBackground(DrawableFactory.createPressedDrawable(0, theme.getPressedColor()));
            }
            return true;
        }
        return super.interpretTag(theme, object, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Gains are read from the bars only when OK is pressed, so dragging alone changes
            // nothing stored.
            float preampWithTag = progressToGain(withTagSeek);
            float preampWithoutTag = progressToGain(withoutTagSeek);
            Map<String, Object> params = new HashMap<>();
            params.put("preamp_with_tag", preampWithTag);
            params.put("preamp_without_tag", preampWithoutTag);
            // Both values are written in one putValues call before being pushed to the player.
            MusicPreferences.getInstance().putValues(params);
            AudioController.getInstance().setPlayerCallback(player -> {
                AudioEqualizer equalizer = (AudioEqualizer) player;
                // Both setters are called into variables before the results are combined, so the
                // second one runs even when the first reports a change.
                boolean withTagChanged = equalizer.setPreampWithTag(preampWithTag);
                boolean withoutTagChanged = equalizer.setPreampWithoutTag(preampWithoutTag);
                return withTagChanged || withoutTagChanged;
            }, false);
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Reset only moves the bars, and the labels follow through onProgressChanged; nothing
            // is stored unless OK is pressed afterwards.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = (TextView) contentView.findViewById(R.id.with_tag_text);
        withoutTagText = (TextView) contentView.findViewById(R.id.without_tag_text);
        withTagSeek = (SeekBar) contentView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = (SeekBar) contentView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // A missing preference reads as 0 dB.
        float preampWithTag = MusicPreferences.getInstance().getFloat("preamp_with_tag", 0.0f);
        float r1 = MathUtil.toFraction(-15.f, 15.f, preampWithTag);
        // The int cast truncates; for example, a fraction of 0.5 on a bar with max 301 gives
        // 150.5, so the position becomes 150.
        withTagSeek.setProgress((int) (r1 * withTagSeek.getMax()), false);

        float preampWithoutTag = MusicPreferences.getInstance().getFloat("preamp_without_tag", 0.0f);
        float r2 = MathUtil.toFraction(-15.f, 15.f, preampWithoutTag);
        withoutTagSeek.setProgress((int) (r2 * withoutTagSeek.getMax()), false);

        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }
}
