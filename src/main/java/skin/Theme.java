package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The colors and backgrounds the views are styled with. Screens draw on the activity background
 * (colors named after items, titles and the toolbar), while bottom sheets and dialogs draw on a
 * panel background that may be light even when the theme is dark (primary/secondary text, dialog
 * and alternate colors).
 */
public interface Theme {

    /**
     * Loads what the theme draws with (pictures); slow, so not on the UI thread.
     */
    boolean load(Context context);

    /**
     * 2 for picture themes, 99 for the night theme.
     */
    int getType();

    int getThemeId();

    /**
     * In AbstractTheme, the accent (while unset), primary, background and highlight colors follow
     * this color.
     */
    int getThemeColor();

    void setThemeColor(int themeColor);

    int getAccentColor();

    int getPrimaryColor();

    int getSecondaryColor();

    int getBackgroundColor();

    int getHighlightColor();

    int getCheckedColor();

    int getSelectedColor();

    int getNormalColor();

    int getPressedColor();

    int getItemPressedColor();

    int getRippleColor();

    int getAlternateRippleColor();

    int getAlternatePressedColor();

    int getToolbarPressedColor();

    int getTintColor();

    int getFillColor();

    int getIconColor();

    int getTextColor();

    int getItemTextColor();

    int getItemTextExtraColor();

    int getTitleColor();

    int getSubtitleColor();

    int getHintColor();

    int getInputTextColor();

    int getAlertTextColor();

    int getLyricEncoding();

    int getToolbarColor();

    int getToolbarTitleColor();

    int getToolbarSubtitleColor();

    int getAlternateTitleColor();

    int getAlternateSubtitleColor();

    int getPrimaryTextColor();

    int getSecondaryTextColor();

    int getTitleTextColor();

    int getMessageTextColor();

    int getDialogTextColor();

    int getDialogSecondaryTextColor();

    int getDividerColor();

    int getSecondaryDividerColor();

    Drawable getActivityBackground();

    Drawable getTitleBackground();

    Drawable getTranslucentBackground();

    /**
     * Background of bottom sheets.
     */
    Drawable getBackgroundDrawable();

    Drawable getDialogBackground();

    Drawable getDialogBackgroundDrawable();

    Drawable getPopupBackground();

    boolean isDefault();

    /**
     * Whether the screen background is light; screen text, toolbar and fill colors follow it.
     */
    boolean isLightTheme();

    boolean isLight();

    boolean isDark();

    boolean isDarkTheme();

    boolean isNightTheme();

    boolean isDarkMode();

    /**
     * Whether the panels (bottom sheets, dialogs) are light. This can differ from isLightTheme.
     */
    boolean isLightBackground();

    boolean isLightDialog();

    boolean isDialogBackgroundLight();

    boolean isTranslucent();

    /**
     * In AbstractTheme, false makes the theme count as a color theme.
     */
    boolean hasPicture();

    boolean isImageSkin();

    boolean isColorTheme();

    boolean isSolidColor();

    boolean isShowDivider();
}
