/*
 * Dialog for choosing shake sensitivity with a seek bar. onCreateView turns the stored level, a
 * fraction from 0 to 1, into progress by multiplying it by the bar's max. The minus and plus
 * buttons step one unit within 0 to max, and reset moves to half of max. OK turns progress back
 * into a fraction, writes it to MusicPreferences and ShakeDetector, and posts a ShakeLevelEvent.
 * Until OK is pressed, only the label changes, showing progress plus one.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import app.audio.ShakeDetector;
import app.core.MusicPreferences;
import skin.Theme;
import util.DrawableFactory;
import util.ViewUtil;
import dialog.BaseThemeDialog;

public class ShakeLevelDialog extends BaseThemeDialog implements View.OnClickListener, SeekBar.OnSeekChangeListener {
    private TextView levelText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * The value is stored for later sessions, applied to the running detector, and then announced
     * to other components through the activity's event bus.
     */
    private void applyShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeDetector.getInstance().setShakeLevel(level);
        ((BaseActivity) activity).postEvent(new ShakeLevelEvent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // The label is one-based, so progress 0 shows "1". Nothing is saved here.
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtil.setBackground(view, DrawableFactory.createImageButtonBackground(0, theme.getSecondaryColor()));
            }
            return true;
        }
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(theme.getSecondaryColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The float cast prevents integer division. For example, progress 5 of max 10
                // saves 0.5, while integer division would give 0 for anything below max.
                applyShakeLevel(seekBar.getProgress() / (float) seekBar.getMax());
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // With max 10, reset sets progress 5. The change is not saved until OK is pressed.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                return;
            case R.id.shake_level_minus:
                // Clamped so that minus at 0 and plus at max leave the progress unchanged.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                return;
            case R.id.shake_level_plus:
                seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = (TextView) view.findViewById(R.id.shake_level_number);
        seekBar = (SeekBar) view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float level = MusicPreferences.getInstance().getShakeLevel();
        // The cast to int truncates. A stored 0.55 with max 10 becomes progress 5, and pressing OK
        // then saves 0.5.
        seekBar.setProgress((int) (level * seekBar.getMax()), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    /**
     * Empty marker event posted by applyShakeLevel. It carries no data.
     */
    public static class ShakeLevelEvent {
    }
}
