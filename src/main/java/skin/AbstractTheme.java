package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import theme.RippleColors;
import util.AppConfig;
import util.AppContext;

/**
 * Base of the picture themes: the subclass gives the picture, the theme color and a few
 * backgrounds, and every other color follows from whether the screen (isLightTheme) and the
 * panels (isLightBackground) are light.
 */
public abstract class AbstractTheme implements Theme {
    /**
     * 0 until an accent is chosen; the accent then follows the theme color.
     */
    private int accentColor;
    /**
     * Set by the factory when the saved theme could not be loaded and the default one stands in.
     */
    boolean defaultTheme;

    public abstract int getDefaultThemeColor();

    public abstract int getMaskColor();

    public abstract boolean isLightStatusBar();

    public abstract boolean isLightNavigationBar();

    public abstract String getPicturePath();

    public abstract void setPicturePath(String picturePath);

    /**
     * 0 for a bundled picture, 1 for a local file, 2 for a web picture.
     */
    public abstract int getPictureFrom();

    public int getPictureSource() {
        return getPictureFrom();
    }

    /**
     * The night theme replaces the picture, so no picture counts as chosen while it is on.
     */
    public boolean isHook() {
        return isNightTheme();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * Gets the theme ready to be applied: a local picture still outside the skin folder (a crop
     * result) is copied there first, then the bitmaps are loaded.
     */
    public boolean prepare(Context context) {
        return saveToStorage(context);
    }

    public boolean saveToStorage(Context context) {
        String path = getPicturePath();
        // Only local files (1) are copied. Bundled pictures (0) and web pictures (2) are loaded
        // where they are.
        if (path != null && getPictureFrom() == 1) {
            File folder = new File(context.getFilesDir(), "skin");
            File source = new File(path);
            // File.equals compares paths as written, so a picture already in the skin folder is
            // not copied again.
            if (!folder.equals(source.getParentFile())) {
                // A time-based name keeps a new copy from overwriting the picture a current theme
                // may still use.
                File target = new File(folder, System.currentTimeMillis() + ".jpg");
                if (!copyFile(source, target)) {
                    // On a failed copy the old path is kept and nothing is loaded.
                    return false;
                }
                // The path moves to the skin folder only after a full copy.
                setPicturePath(target.getAbsolutePath());
            }
        }
        return load(context);
    }

    /**
     * A web picture is read from the file DownloadManager fetched, so it only has to be loaded;
     * it fails when that file is not there yet.
     */
    public boolean downloadTo(File cacheDir) {
        // cacheDir is not used; the picture is prepared with the application context.
        return prepare(AppContext.getInstance().getApplication());
    }

    private static boolean copyFile(File source, File target) {
        // The skin folder may not exist before the first copy.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            AppConfig.logError("AbstractTheme", e);
            // A partly written file is removed, so no half picture stays in the skin folder.
            target.delete();
            return false;
        }
    }

    @Override
    public int getThemeId() {
        return getType();
    }

    @Override
    public int getAccentColor() {
        // 0 means no accent was chosen, so a fully transparent black accent cannot be kept.
        return accentColor != 0 ? accentColor : getThemeColor();
    }

    @Override
    public int getPrimaryColor() {
        return getThemeColor();
    }

    @Override
    public int getSecondaryColor() {
        // Follows the panels (isLightBackground), not the screen.
        return RippleColors.getRippleColor(isLightBackground());
    }

    /**
     * Color of filled buttons and bars; picture themes have no solid background of their own.
     */
    @Override
    public int getBackgroundColor() {
        return getThemeColor();
    }

    @Override
    public int getHighlightColor() {
        return getThemeColor();
    }

    @Override
    public int getCheckedColor() {
        return getAccentColor();
    }

    @Override
    public int getSelectedColor() {
        return getAccentColor();
    }

    @Override
    public int getNormalColor() {
        return getTextColor();
    }

    @Override
    public int getPressedColor() {
        // The alpha is 0x1A (26 of 255, about 10%) on light panels and 0x26 (38, about 15%) on
        // dark ones.
        return isLightBackground() ? 0x1A000000 : 0x26FFFFFF;
    }

    @Override
    public int getRippleColor() {
        return RippleColors.getRippleColor(isLightBackground());
    }

    @Override
    public int getAlternateRippleColor() {
        // A stronger press than getPressedColor: 0x26 (about 15%) black on light panels, 0x40 (64,
        // about 25%) white on dark ones.
        return isLightBackground() ? 0x26000000 : 0x40FFFFFF;
    }

    @Override
    public int getAlternatePressedColor() {
        return RippleColors.getRippleColor(isLightBackground());
    }

    @Override
    public int getToolbarPressedColor() {
        // The toolbar sits on the screen background, so it follows isLightTheme rather than the
        // panels.
        return RippleColors.getRippleColor(isLightTheme());
    }

    @Override
    public int getTintColor() {
        return RippleColors.getDisabledColor(isLightBackground());
    }

    @Override
    public int getFillColor() {
        // 0x0D is 13 of 255, about 5%, on the screen background.
        return isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
    }

    @Override
    public int getIconColor() {
        return getTextColor();
    }

    @Override
    public int getTextColor() {
        // Screen text follows isLightTheme. Panel text (getPrimaryTextColor) follows
        // isLightBackground, and the two can differ.
        return RippleColors.getTextColor(isLightTheme());
    }

    @Override
    public int getItemTextColor() {
        return getTextColor();
    }

    @Override
    public int getItemTextExtraColor() {
        return RippleColors.getExtraTextColor(isLightTheme());
    }

    @Override
    public int getSubtitleColor() {
        return getItemTextExtraColor();
    }

    @Override
    public int getHintColor() {
        return isLightTheme() ? 0x61000000 : 0x80FFFFFF;
    }

    @Override
    public int getInputTextColor() {
        return getDialogTextColor();
    }

    @Override
    public int getAlertTextColor() {
        // The same alert color for every theme, light or dark.
        return 0xFFFF5A5A;
    }

    /**
     * Color of the time tags in the lyric editor's text (LyricUtils.buildHighlightedText).
     */
    @Override
    public int getLyricEncoding() {
        return getThemeColor();
    }

    @Override
    public int getToolbarColor() {
        // getTitleColor comes from the subclass.
        return getTitleColor();
    }

    @Override
    public int getToolbarTitleColor() {
        return getTextColor();
    }

    @Override
    public int getToolbarSubtitleColor() {
        return getItemTextExtraColor();
    }

    @Override
    public int getAlternateTitleColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getAlternateSubtitleColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getPrimaryTextColor() {
        // Panel text follows isLightBackground, so a dark theme with light panels gets dark text
        // here.
        return RippleColors.getTextColor(isLightBackground());
    }

    @Override
    public int getSecondaryTextColor() {
        return RippleColors.getExtraTextColor(isLightBackground());
    }

    @Override
    public int getTitleTextColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getMessageTextColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getDialogTextColor() {
        return getPrimaryTextColor();
    }

    @Override
    public int getDialogSecondaryTextColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getSecondaryDividerColor() {
        return isLightBackground() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getTranslucentBackground();
    }

    @Override
    public Drawable getDialogBackgroundDrawable() {
        return getDialogBackground();
    }

    @Override
    public boolean isDefault() {
        // True only when the factory replaced a saved theme that failed to load.
        return defaultTheme;
    }

    @Override
    public boolean isLight() {
        return isLightTheme();
    }

    @Override
    public boolean isDark() {
        return !isLightTheme();
    }

    @Override
    public boolean isDarkTheme() {
        return isDark();
    }

    @Override
    public boolean isNightTheme() {
        // Picture themes never count as the night theme here; isHook and isDarkMode follow this.
        return false;
    }

    @Override
    public boolean isDarkMode() {
        return isNightTheme();
    }

    @Override
    public boolean isLightDialog() {
        return isLightBackground();
    }

    @Override
    public boolean isDialogBackgroundLight() {
        return isLightBackground();
    }

    /**
     * True while the see-through panels show their light fallback, so panel text must be dark.
     */
    @Override
    public boolean isTranslucent() {
        return isLightBackground();
    }

    @Override
    public boolean isImageSkin() {
        // A picture theme without a picture counts as a color theme.
        return hasPicture();
    }

    @Override
    public boolean isColorTheme() {
        return !hasPicture();
    }

    @Override
    public boolean isSolidColor() {
        return isColorTheme();
    }

    @Override
    public boolean isShowDivider() {
        return true;
    }
}
