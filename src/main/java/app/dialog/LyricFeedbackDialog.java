/*
 * Bottom dialog offering two lyric-feedback choices; tapping either one dismisses it and shows a
 * success toast, with no other action taken on the choice. interpretTag gives items tagged
 * dialogItem the theme text color and a pressed-state background.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eliferun.music.R;

import dialog.BaseBottomDialog;
import skin.Theme;
import util.DensityUtils;
import util.DrawableFactory;
import util.ToastUtil;
import util.ViewUtil;

public class LyricFeedbackDialog extends BaseBottomDialog implements View.OnClickListener {

    public static LyricFeedbackDialog create() {
        return new LyricFeedbackDialog();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Returns true for this tag even when the view is not a TextView, so the base class never
        // styles such a view.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                int dimen = DensityUtils.dpToPx(view.getContext(), 2);
                // The background is a selector with 2dp corners: faint black at about 5% alpha on
                // light dialogs or faint white on dark ones, switching to the theme's pressed
                // color.
                Drawable drawable = DrawableFactory.createSelector(theme.isLightDialog() ? 0x0D000000 : 0x0DFFFFFF, theme.getPressedColor(), dimen);
                ViewUtil.setBackground(view, drawable);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both choices share this handler, so v is used only for its context.
        dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }
}
