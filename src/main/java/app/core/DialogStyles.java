/*
 * Builds dialog builders styled from the theme ThemeManager reports at the moment of each call, so
 * a builder keeps the colors of the theme active when it was made. Both factories set the
 * cancelable flag, white positive button text, an accent-filled positive button, translucent
 * selectors for the other buttons and a 0.5 dim amount. They differ in layout, in message color
 * and in whether a neutral button or list selector colors are styled.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;

import com.eliferun.music.R;

import skin.Theme;
import theme.ThemeManager;

import util.ColorUtil;
import util.DrawableFactory;

import config.ItemHeightUtil;

import dialog.BaseDialog;
import dialog.DialogHelper;

/**
 * Shared dialog style configuration factory.
 */
public abstract class DialogStyles {

    /**
     * Creates a styled BaseDialog.Builder for list-style dialogs.
     */
    public static BaseDialog.Builder createListDialog(Context context) {
        BaseDialog.Builder builder = BaseDialog.Builder.create(context, null);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        builder.background = theme.getDialogBackground();
        builder.cancelable = true;
        builder.titleColor = theme.getDialogTextColor();
        // The list variant reuses the main dialog text color for the message, whereas createDialog
        // uses the secondary text color.
        builder.messageColor = theme.getDialogTextColor();
        builder.accentColor = theme.getAccentColor();
        builder.layoutId = R.layout.music_material_list_dialog_layout;

        // The selector puts the theme's unchecked color on both sides of the accent color, picking
        // the light or dark unchecked variant from isLightTheme.
        builder.selectorColors = ColorUtil.createColorStateList(ItemHeightUtil.getUncheckedColor(theme.isLightTheme()), theme.getAccentColor(),
                ItemHeightUtil.getUncheckedColor(theme.isLightTheme()));
        builder.positiveButtonTextColor = Color.WHITE;
        builder.negativeButtonTextColor = theme.isLightTheme() ? -570425344 : 0xccffffff;

        // Light themes get black-based translucent colors for the pressed and ripple states and
        // dark themes white-based ones, so button feedback shows on either background.
        int pressedColor = theme.isLightTheme() ? 0x26000000 : 0x33ffffff;
        int rippleColor = theme.isLightTheme() ? 0x0d000000 : 0x0dffffff;
        // The positive button is filled with the accent color and uses the same translucent white
        // for its second state in every theme.
        builder.positiveButtonBackground = DrawableFactory.createRoundSelector(theme.getAccentColor(), 0x33ffffff, 1000.0f);
        builder.negativeButtonBackground = DrawableFactory.createRoundSelector(rippleColor, pressedColor, 1000.0f);
        builder.dimAmount = 0.5f;
        return builder;
    }

    /**
     * Creates a styled DialogHelper.Builder for content dialogs with message and buttons.
     */
    public static DialogHelper.Builder createDialog(Context context) {
        DialogHelper.Builder builder = DialogHelper.Builder.create(context);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        builder.background = theme.getDialogBackground();
        builder.cancelable = true;
        builder.positiveButtonTextColor = Color.WHITE;
        builder.negativeButtonTextColor = theme.isLightTheme() ? -570425344 : 0xccffffff;
        builder.neutralButtonTextColor = theme.isLightTheme() ? -570425344 : 0xccffffff;
        builder.titleColor = theme.getDialogTextColor();
        builder.messageColor = theme.getDialogSecondaryTextColor();
        builder.layoutId = R.layout.music_material_dialog_layout;

        int pressedColor = theme.isLightTheme() ? 0x26000000 : 0x33ffffff;
        int rippleColor = theme.isLightTheme() ? 0x0d000000 : 0x0dffffff;
        builder.positiveButtonBackground = DrawableFactory.createRoundSelector(theme.getAccentColor(), 0x33ffffff, 1000.0f);
        builder.negativeButtonBackground = DrawableFactory.createRoundSelector(rippleColor, pressedColor, 1000.0f);
        // The neutral button shares the negative button's selector and text colors, so the two
        // look alike.
        builder.neutralButtonBackground = DrawableFactory.createRoundSelector(rippleColor, pressedColor, 1000.0f);
        builder.dimAmount = 0.5f;
        return builder;
    }
}
