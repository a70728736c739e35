/*
 * Bottom dialog for lyric display settings: text size through a seek bar and plus/minus buttons,
 * color, auto-scroll, alignment, typeface style, desktop lyrics, and a link to the timing adjust
 * dialog. Each control writes its value to MusicPreferences and then dispatches a LyricConfigEvent
 * through AudioController. Exactly one of the event's five flags is set, to say which setting
 * changed. A timestamp-error flag, passed in by showLyricSettings or pushed later through
 * refreshTimestampError, switches between the auto-scroll row and the color and adjust rows. The
 * dialog registers with DeskLyricManager when its view is built and unregisters in onDestroy, so
 * the desktop toggle follows changes made elsewhere.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.selection.SelectionManager;

import desk.DeskLyricManager;

import dialog.BaseBottomDialog;

import event.LyricConfigEvent;

import lyric.LyricInfo;

import permission.FloatWindowPermission;
import permission.PermissionCallback;

import theme.RippleColors;
import skin.Theme;

import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ToastUtil;
import util.ViewUtil;

public class LyricSettingDialog extends BaseBottomDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekChangeListener, View.OnClickListener, DeskLyricManager.DeskLyricListener {

    /**
     * Passed when asking for the floating-window permission and checked again in onResume, so the
     * returned result is matched to this request.
     */
    private static final int FLOAT_WINDOW_PERMISSION_REQUEST_CODE = 15;

    /**
     * Null until createContentView runs, which is why updateLayoutVisibility checks it first.
     */
    private View rootView;
    private SeekBar seekBar;
    private View deskSelectView;
    /**
     * Label for the lyric timing offset; null before the view is built, so updateOffsetText skips
     * writing to it then.
     */
    private TextView adjustTextView;

    /**
     * Lets callers push a new timestamp-error state into an open dialog, found by the same tag
     * that showLyricSettings uses. Returns the flag whether or not a dialog is showing, so it also
     * serves as a plain check.
     */
    public static boolean refreshTimestampError(BaseActivity activity, LyricInfo musicTrack) {
        // A null track counts as no error; only status 5 sets the flag.
        boolean error = musicTrack != null && musicTrack.getStatus() == 5;
        LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.updateLayoutVisibility(error);
        }
        return error;
    }

    /**
     * Auto-scroll is shown only when the flag is true (text without time tags); the color and
     * adjust rows only when it is false. Does nothing before the content view exists.
     */
    private void updateLayoutVisibility(boolean error) {
        if (rootView != null) {
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_auto_scroll_layout), !error);
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_color_layout), error);
            ViewUtil.setGone(rootView.findViewById(R.id.lyric_adjust_settings), error);
        }
    }

    /**
     * Formats an offset in milliseconds as seconds. For example, 0 shows the "normal" string,
     * -1500 gives "-1.5s" and 2000 gives "+2.0s". Negative values already carry their sign, so
     * only positive ones get a "+" prefix.
     */
    private void updateOffsetText(int offset) {
        if (adjustTextView != null) {
            if (offset == 0) {
                adjustTextView.setText(R.string.lrc_time_normal);
            } else if (offset < 0) {
                adjustTextView.setText(offset / 1000F + "s");
            } else {
                adjustTextView.setText("+" + offset / 1000F + "s");
            }
        }
    }

    /**
     * Stores the value as the lyric text size and signals with the first event flag. An unchanged
     * value is skipped, so repeated calls from the buttons and the seek bar send no duplicate
     * events.
     */
    private static void applyLyricOffset(int value) {
        if (value != MusicPreferences.getInstance().getLyricTextSize()) {
            MusicPreferences.getInstance().setLyricTextSize(value);
            AudioController.getInstance().dispatchEvent(new LyricConfigEvent(true, false, false, false, false));
        }
    }

    /**
     * The flag travels in the fragment arguments so createContentView can read it, including after
     * the fragment is recreated.
     */
    public static void showLyricSettings(BaseActivity activity, boolean error) {
        LyricSettingDialog dialog1 = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", error);
        dialog1.setArguments(bundle);
        dialog1.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Interception is on only while the thumb is dragged; onStopTrackingTouch turns it off
        // again.
        setInterceptTouch(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Refreshes the offset label whenever the track changes.
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied here; the plus and minus buttons apply the size themselves.
        // Progress 0..8 maps to text size 14..22, so progress 3 gives 17.
        if (fromUser) {
            applyLyricOffset(progress + 14);
        }
    }

    @Override
    public void onColorChanged(int newColor) {
        // Color changes use the second event flag.
        MusicPreferences.getInstance().setLyricColor(newColor);
        AudioController.getInstance().dispatchEvent(new LyricConfigEvent(false, true, false, false, false));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(theme.getSecondaryColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColors(RippleColors.getUnselectedColor(theme.isDarkTheme()), theme.getThemeColor(), RippleColors.getDisabledColor(theme.isDarkTheme())));
            return true;
        } else if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColors(RippleColors.getUnselectedColor(theme.isDarkTheme()), theme.getThemeColor(), RippleColors.getDisabledColor(theme.isDarkTheme())));
            ViewUtil.setBackground(view, DrawableFactory.createRippleDrawable(Color.TRANSPARENT, theme.getSecondaryColor()));
            return true;
        } else if ("typefaceButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createSelectedColors(RippleColors.getUnselectedColor(theme.isDarkTheme()), theme.getThemeColor(), RippleColors.getDisabledColor(theme.isDarkTheme())));
            ViewUtil.setBackground(view, DrawableFactory.createRoundRippleDrawable(Color.TRANSPARENT, theme.getSecondaryColor(), DensityUtils.dp2px(view.getContext(), 4)));
            return true;
        } else if ("dialogSizeBtn".equals(tag)) {
            int color = theme.getIconColor();
            int alphaColor = ColorUtils.setAlphaComponent(color, 0x66);
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createPressedColors(color, alphaColor));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        rootView.findViewById(R.id.lyric_size_minus).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_size_plus).setOnClickListener(this);
        seekBar = rootView.findViewById(R.id.lyric_seek_bar);
        int textSize = MusicPreferences.getInstance().getLyricTextSize();
        // Eight steps above a base size of 14, so a stored size of 18 starts at progress 4. This
        // base must match the +14 used in onProgressChanged and the button handlers.
        seekBar.setMax(8);
        seekBar.setProgress(textSize - 14);
        seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelectView = rootView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        deskSelectView = rootView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);
        SelectBox autoScrollBox = rootView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll is off by default; a change shows a toast, is saved, and sends the third
        // event flag.
        autoScrollBox.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollBox.setOnSelectChangedListener((selectBox, fromUser, selected) -> {
            ToastUtil.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", selected);
            AudioController.getInstance().dispatchEvent(new LyricConfigEvent(false, false, true, false, false));
        });
        adjustTextView = rootView.findViewById(R.id.lyric_adjust_text);
        rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);
        LinearLayout alignLayout = rootView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1; a selection is saved and sends the fourth event flag.
        int currentAlign = MusicPreferences.getInstance().getInt("lyric_align", 1);
        SelectionManager alignManager = new SelectionManager();
        alignManager.bindTag(alignLayout, "alignButton");
        alignManager.setSelectedIndex(currentAlign);
        alignManager.setOnItemSelectListener((view1, index) -> {
            MusicPreferences.getInstance().putInt("lyric_align", index);
            AudioController.getInstance().dispatchEvent(new LyricConfigEvent(false, false, false, true, false));
            return true;
        });
        // Style defaults to index 0 and sends the fifth flag. Both managers are bound to
        // alignLayout, each picking its views by its own tag.
        int currentStyle = MusicPreferences.getInstance().getInt("lyric_style", 0);
        SelectionManager styleManager = new SelectionManager();
        styleManager.bindTag(alignLayout, "typefaceButton");
        styleManager.setSelectedIndex(currentStyle);
        styleManager.setOnItemSelectListener((view1, index) -> {
            MusicPreferences.getInstance().putInt("lyric_style", index);
            AudioController.getInstance().dispatchEvent(new LyricConfigEvent(false, false, false, false, true));
            return true;
        });
        // Sets the initial toggle state from preferences; later changes arrive through
        // updateDeskLyricSelect.
        ViewUtil.setSelected(deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // Requires the arguments set in showLyricSettings.
        updateLayoutVisibility(getArguments().getBoolean("TimestampError"));
        // Fills the offset label from the current track.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Paired with removeListener in onDestroy.
        DeskLyricManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_desk_select) {
            // This method does not change the toggle's selected state; updateDeskLyricSelect does.
            if (!v.isSelected()) {
                // Without permission, only a request is made. Showing desktop lyrics waits until
                // onResume sees a granted result.
                if (!FloatWindowPermission.hasPermission(getContext())) {
                    FloatWindowPermission.requestPermission(activity, ((BMusicActivity) activity).getString(R.string.float_window_permission_tip), FLOAT_WINDOW_PERMISSION_REQUEST_CODE);
                } else {
                    DeskLyricManager.getInstance().setDeskLyricShown(true);
                }
            } else {
                DeskLyricManager.getInstance().setDeskLyricShown(false);
            }
        } else {
            if (v.getId() == R.id.lyric_adjust_settings) {
                // This dialog closes first, then the adjust dialog is shown through the host
                // fragment manager.
                dismiss();
                LyricAdjustDialog.newInstance().show(getHostFragmentManager(), null);
            } else if (v.getId() == R.id.lyric_feedback) {
                dismiss();
                LyricFeedbackDialog.create().show(getHostFragmentManager(), null);
            } else if (v.getId() == R.id.lyric_size_minus) {
                int progress = seekBar.getProgress();
                // Minus at progress p sets p-1 and applies size (p-1)+14 = p+13; at progress 0
                // nothing happens. For example, p=4 gives size 17.
                if (progress > 0) {
                    seekBar.setProgress(progress - 1);
                    applyLyricOffset(progress + 13);
                }
            } else if (v.getId() == R.id.lyric_size_plus) {
                int progress = seekBar.getProgress();
                // Plus at progress p sets p+1 and applies p+15, stopping at max 8, which is size
                // 22.
                if (progress < seekBar.getMax()) {
                    seekBar.setProgress(progress + 1);
                    applyLyricOffset(progress + 15);
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setInterceptTouch(false);
    }

    @Override
    public void onDestroy() {
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void updateDeskLyricSelect(boolean isSelected) {
        if (deskSelectView != null) {
            ViewUtil.setSelected(deskSelectView, isSelected);
        }
    }

    @Override
    public void onDeskLyricVisibleChanged(boolean visible) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a permission request started in onClick: if the permission was granted,
        // desktop lyrics are shown.
        FloatWindowPermission.checkResult(activity, FLOAT_WINDOW_PERMISSION_REQUEST_CODE, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    DeskLyricManager.getInstance().setDeskLyricShown(true);
                }
            }
        });
    }
}
