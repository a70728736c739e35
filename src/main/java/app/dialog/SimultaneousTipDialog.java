/*
 * Tip dialog with a themed header image, a message and a single button that dismisses it. The
 * message lists two numbered points when BuildUtil.isHighApi() is true and only the second point
 * otherwise. The header image's square spec follows orientation; it is applied once at creation
 * and again whenever updateOrientation is called.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareSpec;

import corner.RoundedViewHelper;
import dialog.BaseThemeDialog;
import skin.Theme;
import util.BuildUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

public class SimultaneousTipDialog extends BaseThemeDialog implements View.OnClickListener {

    private SquareImageView titleImage;

    public static SimultaneousTipDialog create() {
        return new SimultaneousTipDialog();
    }

    @Override
    protected void updateOrientation(boolean landscape) {
        // Skips until onCreateView has found the image; the ratio follows the isLandscape field,
        // 0.24 in landscape and 0.3 otherwise.
        if (titleImage != null) {
            this.titleImage.setSquare(SquareSpec.of(0, isLandscape ? 0.24F : 0.3F));
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            // The 1000dp radius is far larger than the button itself.
            int radius = DensityUtils.dpToPx(view.getContext(), 1000);
            Drawable background = DrawableFactory.createSelector(theme.getAccentColor(), 0x1AFFFFFF, radius);
            ViewUtil.setBackground(view, background);
            return true;
        }
        if ("dialogImage".equals(tag)) {
            int radius = DensityUtils.dpToPx(view.getContext(), 12);
            Drawable drawable = new GradientDrawable();
            ((GradientDrawable) drawable).setColor(theme.getAccentColor());
            ((GradientDrawable) drawable).setCornerRadii(new float[]{(float) radius, (float) radius, (float) radius, (float) radius, 0, 0, 0, 0});
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        RoundedViewHelper.setRoundRadius(inflate, DensityUtils.dpToPx(this.activity, 12.0f));
        this.titleImage = (SquareImageView) inflate.findViewById(R.id.dialog_title);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String string;
        // The message is built in code so the numbering prefixes are added only when both points
        // are shown.
        if (BuildUtil.isHighApi()) {
            string = "1、" + ((BaseActivity) this.activity).getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + ((BaseActivity) this.activity).getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            string = ((BaseActivity) this.activity).getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) inflate.findViewById(R.id.dialog_message)).setText(string);
        // Applies the orientation ratio now that titleImage is set.
        updateOrientation(isLandscape);
        return inflate;
    }
}
