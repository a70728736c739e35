/*
 * Wires the fade section of the settings screen: a volume-fade switch, mutually exclusive gapless
 * and cross-fade switches, and a fade-length seek bar shown only while cross-fade is selected.
 * Switch changes and user seek moves go straight to AudioController's playback options. The seek
 * bar's touch callbacks pause parent scrolling during a drag.
 */
package app.settings;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.core.MusicPreferences;

import skin.Theme;

import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

public class FadePreference extends PreferenceController implements PreferenceItemView.OnPreferenceChangedListener, SeekBar.OnSeekChangeListener {


    private final View fadeLayout;
    private final TextView fadeText;
    private final SeekBar fadeSeekBar;
    private final ScrollView scrollView;
    private final PreferenceItemView crossFadeItem;
    private final PreferenceItemView gaplessItem;

    private final String secondsUnit;

    public FadePreference(BaseActivity activity) {
        super(activity);
        scrollView = activity.findViewById(R.id.setting_scroll_view);
        secondsUnit = activity.getString(R.string.seconds);
        // 音量渐变
        PreferenceItemView volumeFadeItem = activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);

        // 音量渐变时间
        fadeLayout = activity.findViewById(R.id.preference_fade_seek_layout);
        fadeText = activity.findViewById(R.id.preference_fade_seek_text);
        fadeSeekBar = activity.findViewById(R.id.preference_fade_seek_bar);
        // Progress 0..11 stands for 1..12 seconds, and both the label and the stored value add
        // one.
        fadeSeekBar.setMax(11);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        // Stored milliseconds become progress by dividing by 1000 and subtracting one, so the
        // default 6000 gives 5, shown as 6 seconds, and 2500 truncates to 1, shown as 2.
        fadeSeekBar.setProgress(MusicPreferences.getInstance().getInt("fade_duration", 6000) / 1000 - 1);

        // 播放不间断
        gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setDefaultValue(false);
        gaplessItem.setOnPreferenceChangedListener(this);

        // 交叉渐变
        crossFadeItem = activity.findViewById(R.id.preference_cross_fade);
        crossFadeItem.setOnPreferenceChangedListener(this);
        // Initial visibility follows the cross-fade item's selected state.
        ViewUtil.setGone(fadeLayout, !crossFadeItem.isSelected());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll view from taking over the gesture, so vertical drift during a drag does
        // not scroll the page; onStopTrackingTouch undoes this.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fadeText.setText((progress + 1) + secondsUnit);
        // Only user moves write the option, so programmatic progress changes update just the
        // label; progress 3 stores 4000 ms.
        if (fromUser) {
            AudioController.getInstance().getPlaybackOptions().setFadeDuration((progress + 1) * 1000);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        if (itemView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().getPlaybackOptions().setVolumeFade(newState);
        } else if (itemView.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().getPlaybackOptions().setGapless(newState);
            // Changing gapless or cross-fade unchecks the other, and the fade layout is then shown
            // or hidden again from cross-fade's selected state.
            crossFadeItem.setChecked(false);
            ViewUtil.setGone(fadeLayout, !crossFadeItem.isSelected());
        } else if (itemView.getId() == R.id.preference_cross_fade) {
            AudioController.getInstance().getPlaybackOptions().setCrossFade(newState);
            gaplessItem.setChecked(false);
            ViewUtil.setGone(fadeLayout, !crossFadeItem.isSelected());
        }
    }

    @Override
    public void onStateChanged(Theme theme) {
        super.onStateChanged(theme);
        fadeSeekBar.setThumbColor(theme.getAccentColor());
        // The track color is one of two fixed constants chosen by isLightTheme, the progress part
        // uses the accent color, and the drawable is built at 16dp.
        int d = theme.isLightTheme() ? 0x1a000000 : 0x26ffffff;
        fadeSeekBar.setProgressDrawable(
            DrawableFactory.createProgressDrawable(d, theme.getAccentColor(), DensityUtils.dp2px(activity, 16)));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }
}
