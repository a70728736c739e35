package themeloader;

import android.content.Context;

import com.eliferun.music.R;

import java.io.IOException;
import java.util.Arrays;

import app.theme3.PictureColorTheme;
import group.ThemeGroup;

/**
 * The plain color backgrounds that come with the app: the pictures in the assets folder
 * "skin/color", each with the theme color this source was made with.
 */
public class ColorThemeSource {
    /**
     * Shared by every instance whatever its theme color; only the listing is cached, the themes
     * are built anew.
     */
    private static String[] pictures;

    private final int themeColor;

    public ColorThemeSource(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Null when the app carries no color backgrounds.
     */
    public ThemeGroup load(Context context, boolean forceReload) throws IOException {
        String[] names = listPictures(context, forceReload);
        // An empty asset folder gives null rather than an empty group.
        if (names.length == 0) {
            return null;
        }
        ThemeGroup group = new ThemeGroup(R.string.theme_group_color);
        for (String name : names) {
            PictureColorTheme theme = new PictureColorTheme();
            // A path inside the assets, not on disk.
            theme.setPicturePath("skin/color/" + name);
            theme.setThemeColor(themeColor);
            group.addTheme(theme);
        }
        return group;
    }

    /**
     * The asset listing is read once, and again only when forced.
     */
    private static synchronized String[] listPictures(Context context, boolean forceReload) throws IOException {
        if (pictures == null || forceReload) {
            // list may return null; it is turned into an empty array so callers never get null.
            String[] names = context.getAssets().list("skin/color");
            pictures = names != null ? names : new String[0];
            // Sorted because the asset listing has no set order; the themes then keep a stable
            // order between loads.
            Arrays.sort(pictures);
        }
        return pictures;
    }
}
