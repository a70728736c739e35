/*
 * Lets the user set playback pitch and speed with two seek bars, plus four preset buttons for
 * speed. A user drag turns progress into a 0–1 rate, updates the label and sends the value
 * converted by VolumeController to AudioController. Changes from elsewhere arrive at
 * onSettingChanged as a StereoBalanceEvent and move a bar only when it is not pressed. Those moves
 * reach onProgressChanged with fromUser false, so they update labels without sending the value
 * back. Preset picks and bar positions are kept in step through toSpeedIndex. interpretTag styles
 * tagged views for light or dark themes and leaves other tags to the base class.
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

import app.audio.AudioController;
import app.audio.VolumeController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.view.SeekBar;

import skin.Theme;

import dialog.BaseBottomDialog;

import app.selection.SelectionManager;

import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import q8.FloatUtils;

public class TempoDialog extends BaseBottomDialog
        implements SeekBar.OnSeekChangeListener, View.OnClickListener {

    private TextView pitchView;
    private TextView tempoView;
    private SeekBar pitchSeekBar;
    private SeekBar tempoSeekBar;
    private SelectionManager speedSelector;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, container, false);
        speedSelector = new SelectionManager();
        speedSelector.bindIds(view, R.id.popup_text_speed_1, R.id.popup_text_speed_2,
                R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        // Maps the button index to a fraction of the tempo bar: 0 → 0.0, 2 → 0.75, 3 → 1.0, and 1
        // or any other index → 0.5, e.g. index 2 with max 20 sets progress 15. tempoSeekBar is
        // assigned below, but the listener only runs on a later click.
        speedSelector.setOnItemSelectListener((v, index) -> {
            float speed;
            if (index == 0) {
                speed = 0.0F;
            } else if (index == 2) {
                speed = 0.75F;
            } else if (index == 3) {
                speed = 1.0F;
            } else {
                speed = 0.5F;
            }
            tempoSeekBar.setProgress((int) (tempoSeekBar.getMax() * speed));
            AudioController.getInstance().setSpeed(VolumeController.toSpeed(speed), true);
            return true;
        });
        pitchView = view.findViewById(R.id.popup_text_pitch);
        tempoView = view.findViewById(R.id.popup_text_tempo);
        pitchSeekBar = view.findViewById(R.id.popup_seek_pitch);
        // 24 steps for pitch and 20 for tempo, so one tempo step is 0.05 of the rate.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);
        tempoSeekBar = view.findViewById(R.id.popup_seek_tempo);
        tempoSeekBar.setMax(20);
        tempoSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_tempo).setOnClickListener(this);
        // Fills both bars and labels from the current settings through the same path that external
        // changes take.
        onSettingChanged(VolumeController.getCurrent());
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_refresh_pitch) {
            // Both reset buttons send 1.0 straight to the controller; the bars are not moved here.
            AudioController.getInstance().setPitch(1.0F, true);
        } else if (id == R.id.popup_refresh_tempo) {
            AudioController.getInstance().setSpeed(1.0F, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with the false call in onStopTrackingTouch, so interception lasts only as long as
        // the drag.
        setInterceptTouch(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rate is the bar's fraction, e.g. 15 of 20 gives 0.75, and is what the format and
        // conversion helpers take.
        float rate = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchView.setText(((BMusicActivity) activity).getString(R.string.equalizer_pitch)
                    + ": " + VolumeController.formatPitch(rate));
            // Only user drags reach the controller; programmatic moves from onSettingChanged would
            // otherwise send the value straight back.
            if (fromUser) {
                AudioController.getInstance().setPitch(VolumeController.toPitch(rate), true);
            }
            return;
        }
        tempoView.setText(((BMusicActivity) activity).getString(R.string.equalizer_speed)
                + ": " + VolumeController.formatSpeed(rate) + " x");
        if (fromUser) {
            // Highlights the matching preset, or passes -1 when the rate is not a preset value.
            speedSelector.setSelectedIndex(toSpeedIndex(rate));
            AudioController.getInstance().setSpeed(VolumeController.toSpeed(rate), true);
        }
    }

    private int toSpeedIndex(float rate) {
        // Equality goes through FloatUtils.isEqual rather than a plain ==, since the rate comes
        // from a float division such as 15 / 20f.
        if (FloatUtils.isEqual(rate, 0.0F)) return 0;
        if (FloatUtils.isEqual(rate, 0.5F)) return 1;
        if (FloatUtils.isEqual(rate, 0.75F)) return 2;
        if (FloatUtils.isEqual(rate, 1.0F)) return 3;
        return -1;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setInterceptTouch(false);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Tags name the role of a themed view; each handled tag returns true, and anything else
        // falls to the base class.
        if ("seekbar".equals(tag)) {
            ((SeekBar) view).setThumbColor(theme.getAccentColor());
            return true;
        }
        if ("speedItemText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(
                    theme.isLightTheme() ? 0xff999999 : 0xffffffff, 0xffffffff));
            // Unselected preset buttons get a faint fill; the selected state uses the accent
            // color, with a shared pressed color and 6 dp corners.
            int normalColor = theme.isLightTheme() ? 0x0d000000 : 0x0dffffff;
            int pressedColor = theme.isLightTheme() ? 0x26000000 : 0x33ffffff;
            float radius = DensityUtils.dp2px(view.getContext(), 6.0F);
            view.setBackground(ColorUtil.createStateDrawable(
                    DrawableFactory.createRoundRect(normalColor, pressedColor, radius),
                    DrawableFactory.createRoundRect(theme.getAccentColor(), pressedColor, radius),
                    null));
            return true;
        }
        if ("speedItemDes".equals(tag)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0x4d000000 : 0x66ffffff);
            return true;
        }
        if ("dialogClose".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(
                    theme.isLightTheme() ? 0x33000000 : 0x4dffffff));
            view.setBackground(DrawableFactory.createCircleSelector(0, theme.getPressedColor()));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onSettingChanged(Object event) {
        super.onSettingChanged(event);
        if (event instanceof VolumeController.StereoBalanceEvent) {
            VolumeController.StereoBalanceEvent rangeEvent =
                    (VolumeController.StereoBalanceEvent) event;
            // A bar the user is holding is left alone so an incoming event does not fight the
            // drag.
            if (rangeEvent.isSpeedChanged() && !tempoSeekBar.isPressed()) {
                // The event's 0–1 progress is scaled and rounded, e.g. 0.5 on the tempo bar gives
                // 10.
                int progress = Math.round(rangeEvent.getSpeedProgress() * tempoSeekBar.getMax());
                // For a rounded progress of 0, only the label is refreshed through
                // onProgressChanged; setProgress is not called.
                if (progress == 0) {
                    onProgressChanged(tempoSeekBar, 0, false);
                } else {
                    tempoSeekBar.setProgress(progress);
                }
                // The preset is matched against the event's unrounded speed progress, not the
                // rounded bar value.
                speedSelector.setSelectedIndex(toSpeedIndex(rangeEvent.getSpeedProgress()));
            }
            if (rangeEvent.isPitchChanged() && !pitchSeekBar.isPressed()) {
                int progress = Math.round(rangeEvent.getPitchProgress() * pitchSeekBar.getMax());
                if (progress == 0) {
                    onProgressChanged(pitchSeekBar, 0, false);
                } else {
                    pitchSeekBar.setProgress(progress);
                }
            }
        }
    }
}
