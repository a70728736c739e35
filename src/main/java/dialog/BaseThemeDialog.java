/*
 * Base for themed dialogs that style their tagged views from the current Theme. It handles the
 * same tag names as the bottom-sheet dialog, but takes the title and message colours, the
 * alternate ripple colour and the secondary divider colour from the theme, and keys the cancel and
 * select-box styling on isLightBackground. Full-screen mode follows the host activity, and
 * onViewCreated registers the root view with ThemeManager.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import theme.RippleColors;
import skin.Theme;
import app.theme.ThemeAware;
import theme.ThemeManager;
import config.ItemHeightUtil;
import util.DrawableFactory;
import util.ColorUtil;
import util.ViewUtil;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;

import app.theme3.DialogTags;

public abstract class BaseThemeDialog extends BaseDialog<BaseActivity> implements ThemeAware {

    @Override
    public boolean isFullScreen() {
        return activity.isFullScreen();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDialogBackgroundDrawable();
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }


    /**
     * Returns true for each known tag even when the view type does not match, and false for any
     * other tag.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTitleTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getMessageTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getMessageTextColor()));
            }

            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                // Plain buttons keep a transparent base, so only the alternate ripple shows when
                // the button is pressed.
                ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getAlternateRippleColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                // Confirm styling matches the bottom-sheet dialog: white text on an accent-filled
                // rounded ripple.
                ViewUtil.setBackground(view, DrawableFactory.createRoundRipple(theme.getAccentColor(), RippleColors.getRippleColor(false), 1000f));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            if (view instanceof TextView) {

                ((TextView) view).setTextColor(theme.isLightBackground() ? 0xde000000 : 0xccffffff);
                // The fill and the ripple variant follow isLightBackground, the same flag that
                // picks the text colour above.
                ViewUtil.setBackground(view, DrawableFactory.createRoundRipple(theme.isLightBackground() ? 0x0d000000 : 0x0dffffff, RippleColors.getRippleColor(theme.isLightBackground()), 1000f));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getAlternateRippleColor()));
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTitleTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The select-box icon is chosen by how light the background is, where the
                // bottom-sheet dialog chooses it by translucency.
                int selectBoxRes = ItemHeightUtil.getSelectBoxIcon(theme.isLightBackground());
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createCheckTint(selectBoxRes, theme.getAccentColor(), selectBoxRes));
            }
            return true;
        } else if ("dialogDivider".equals(tag)) {
            // A ListView gets the colour as its row divider, and any other view gets it as a flat
            // background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getSecondaryDividerColor()));
            } else {
                view.setBackgroundColor(theme.getSecondaryDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // Sets no colours here. It stores a marker string under the DialogTags.EDIT_TEXT key
            // through ThemeManager and reports the tag as handled.
            ThemeManager.getInstance().setViewTag(view, DialogTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the parent's setup, so the root view is already in place when
        // ThemeManager records it.
        ThemeManager.getInstance().registerView(view, this);
    }
}
