package com.prisario.music.model.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.theme3.CustomColorThemeFactory;
import app.theme3.PictureColorTheme;
import group.ThemeGroup;
import skin.Theme;
import theme.ThemeManager;
import themeloader.SkinThemeSource;
import util.AppConfig;

/**
 * The skins of the skin screen: the pictures that come with the app, then the ones the user
 * imported.
 */
public class SkinManager {

    public static List getSkins(Context context) {
        List<PictureColorTheme> skins = new ArrayList<>();
        // A failing bundled source is only logged; the imported skins are still returned.
        try {
            ThemeGroup bundled = new SkinThemeSource().load(context, false);
            if (bundled != null) {
                skins.addAll(bundled.getThemes());
            }
        } catch (Exception e) {
            AppConfig.logError("SkinManager", e);
        }
        skins.addAll(getFactory().loadSavedThemes());
        return skins;
    }

    public static Theme getCurrentSkin(Context context) {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    /**
     * The picture the current skin shows behind the screens.
     */
    public static Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getActivityBackground();
    }

    /**
     * Adds a picture already copied into the skin folder to the user's skins.
     */
    public static void addSkin(PictureColorTheme skin) {
        ThemeGroup group = new ThemeGroup();
        // The group holds every saved skin with the new one last, and saveSkinUris gets that whole
        // list.
        group.getThemes().addAll(getFactory().loadSavedThemes());
        group.addTheme(skin);
        getFactory().saveSkinUris(java.util.Collections.singletonList(group));
    }

    private static CustomColorThemeFactory getFactory() {
        // The theme factory must be a CustomColorThemeFactory, or this throws ClassCastException.
        return (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
    }
}
