/*
 * Recolours tagged views of a bottom-sheet music dialog from the current Theme. interpretTag
 * receives a view's tag, matches it against a fixed set of string names, restyles the view by its
 * widget type, and returns true to report the tag as handled, or false for any other tag. A view
 * of an unexpected type under a known tag is left unchanged but is still reported as handled.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import theme.RippleColors;
import skin.Theme;
import config.ItemHeightUtil;
import util.AppConfig;
import util.ColorUtil;
import util.DrawableFactory;
import util.ViewUtil;

public abstract class BaseBottomDialog extends BaseMusicDialog {


    /**
     * Titles and items get the primary text colour, messages the secondary one and buttons the
     * accent colour. Each ripple here uses the theme's ripple colour over a transparent base, so
     * the background shows only as press feedback.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
                // Ripples are added only to clickable titles, so a static title keeps whatever
                // background its layout gave it.
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
                if (view.isClickable()) {
                    // Image views get a circular ripple rather than the rectangular one used for
                    // text.
                    ViewUtil.setBackground(view, DrawableFactory.createCircleRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                // Logs the colour applied to an image message, only in debug builds.
                if (AppConfig.DEBUG) {
                    Log.e("BaseBottomDialog", "interpretTag:" + theme.getSecondaryTextColor());
                }
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                // The confirm button is white text on an accent-filled rounded ripple. Its ripple
                // colour comes from RippleColors with false, so it does not depend on the theme.
                ViewUtil.setBackground(view, DrawableFactory.createRoundRipple(theme.getAccentColor(), RippleColors.getRippleColor(false), 1000f));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isTranslucent() ? 0xde000000 : 0xccffffff);
                ViewUtil.setBackground(view, DrawableFactory.createRoundRipple(theme.isTranslucent() ? 0x0d000000 : 0x0dffffff, RippleColors.getRippleColor(theme.isTranslucent()), 1000f));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            // Applied to a view of any type, unlike most other tags.
            ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets the colour as its row divider, and any other view gets it as a plain
            // background colour. The "dialogDivider" tag below is handled the same way.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableFactory.createCircleRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // The select-box icon resource is chosen by translucency and passed as both resource
            // arguments of the check tint, together with the accent colour.
            int selectBoxRes = ItemHeightUtil.getSelectBoxIcon(theme.isTranslucent());
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createCheckTint(selectBoxRes, theme.getAccentColor(), selectBoxRes));
            }
            return true;
        } else if ("dialogDivider".equals(tag)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getPrimaryTextColor());
                editText.setHintTextColor(theme.getSecondaryTextColor());
                // The text selection highlight is the accent colour with its alpha component set
                // to 77 out of 255.
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
                Drawable drawable = editText.getBackground();
                // The background is wrapped so the tint list can be applied through
                // DrawableCompat. An EditText with no background is left untinted.
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(drawable, ColorUtil.createEditTextTint(theme.getTintColor(), theme.getAccentColor()));
                }
            }
            return true;
        }
        // Any tag not matched above is reported as not handled.
        return false;
    }


}
