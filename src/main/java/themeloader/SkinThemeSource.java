package themeloader;

import android.content.Context;

import com.eliferun.music.R;

import java.io.IOException;
import java.util.Arrays;

import app.theme3.PictureColorTheme;
import group.ThemeGroup;

/**
 * The skins that come with the app: the pictures in the assets folder "skin/res", each with the
 * default theme color.
 */
public class SkinThemeSource {
    private static String[] pictures;

    /**
     * Null when the app carries no skins.
     */
    public ThemeGroup load(Context context, boolean forceReload) throws IOException {
        String[] names = listPictures(context, forceReload);
        if (names.length == 0) {
            return null;
        }
        ThemeGroup group = new ThemeGroup(R.string.theme_group_skin);
        for (String name : names) {
            PictureColorTheme theme = new PictureColorTheme();
            theme.setPicturePath("skin/res/" + name);
            theme.setThemeColor(theme.getDefaultThemeColor());
            group.addTheme(theme);
        }
        return group;
    }

    /**
     * The asset listing is read once, and again only when forced.
     */
    private static synchronized String[] listPictures(Context context, boolean forceReload) throws IOException {
        if (pictures == null || forceReload) {
            String[] names = context.getAssets().list("skin/res");
            pictures = names != null ? names : new String[0];
            Arrays.sort(pictures);
        }
        return pictures;
    }
}
