/*
 * Shows a bottom dialog asking whether to resume playback, with a "don't ask again" tick box. A
 * static isShowing flag, raised when the content view is built and cleared in onDestroyView, makes
 * show() do nothing while an instance is up. OK starts playback and Cancel only closes; either one
 * stores false under "resume_play_dialog" when the box is ticked. The dialog also closes itself
 * when playback starts from anywhere.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.eliferun.music.R;

import skin.Theme;

import dialog.BaseBottomDialog;

import app.audio.AudioController;
import app.core.MusicPreferences;

import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

public class ResumePlayDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Its selected state is the tick box: tapping the extra row toggles it, and OK or Cancel reads
     * it.
     */
    private ImageView extraSelect;

    // Guards against showing a second instance while one is on screen
    public static boolean isShowing = false;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected float getDimAmount() {
        // Dims what is behind the dialog more strongly than the dimming level passed to the base
        // class.
        return 0.6f;
    }

    @Override
    public boolean interpretTag(Theme theme, Object object, View view) {
        int color;
        if ("dialogResumePlayIcon".equals(object)) {
            // Picks one of two icon resources according to whether the theme is light.
            if (theme.isLightTheme()) {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            }
            return true;
        } else if ("dialogSelectBox".equals(object)) {
            // The tick box and its label use a colour chosen by theme lightness, and the image
            // switches to the accent colour when selected.
            if (theme.isLightTheme()) {
                color = 0x4d000000;
            } else {
                color = 0x80ffffff;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorStateList(color, theme.getAccentColor()));
            }
            return true;
        } else if ("dialogMessage".equals(object)) {
            if (theme.isLightTheme()) {
                color = 0x80000000;
            } else {
                color = 0x99ffffff;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorStateList(color, theme.getAccentColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(object)) {
            // The cancel button's two background colours and its text colour are each chosen by
            // theme lightness.
            int color2 = theme.isLightTheme() ? 0x1a000000 : 0x1affffff;
            int color3 = theme.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            int height = DensityUtils.dp2px(view.getContext(), DensityUtils.dp2px(activity, 48.f));
            int textColor = theme.isLightTheme() ? 0x8a000000 : 0xffffffff;
            ViewUtil.setBackground(view, DrawableFactory.createRoundedDrawable(color3, color2, height));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(object)) {
            int height = DensityUtils.dp2px(view.getContext(), 48.f);
            // The resume button's rounded background uses the accent colour, converted from 48dp
            // like the other rounded buttons.
            ViewUtil.setBackground(view, DrawableFactory.createRoundedDrawable(theme.getAccentColor(), 0x1affffff, height));
            return true;
        }
        return super.interpretTag(theme, object, view);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // The dialog closes when playback starts; allowing state loss means it can close
        // even after state has been saved.
        if (playing) dismissAllowingStateLoss();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.dialog_resume_play, null);
        extraSelect = contentView.findViewById(R.id.dialog_extra_select);
        contentView.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Raising the flag here, rather than in show(), means it is set only once the content view
        // exists.
        isShowing = true;
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            // The preference is written only when the box is ticked; an unticked box leaves any
            // stored value unchanged.
            dismiss();
            if (extraSelect.isSelected()) MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            if (extraSelect.isSelected()) MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
            // Starting playback also triggers onPlayingChanged, which calls
            // dismissAllowingStateLoss on a dialog that is already dismissed.
            AudioController.getInstance().play();
        } else if (id == R.id.dialog_extra_layout) {
            extraSelect.setSelected(!extraSelect.isSelected());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag when the view is destroyed lets a later show() call display a new
        // instance.
        isShowing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is static and shared by all instances, so while one is showing, show() on any
        // other instance does nothing.
        if (!isShowing) super.show(manager, tag);
    }
}
