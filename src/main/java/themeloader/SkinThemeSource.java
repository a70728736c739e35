package themeloader;

import android.content.Context;

import com.eliferun.music.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import app.theme3.PictureColorTheme;
import group.ThemeGroup;

/**
 * The skins: the pictures that come with the app (assets folder "skin/res"), then the ones to
 * download, named in the asset "skin/web.txt" and served under /image/ by the theme-picture host
 * (the system property "artwork.server", default http://127.0.0.1:8093); each with the default
 * theme color.
 */
public class SkinThemeSource {
    /**
     * Only the bundled listing is cached; web.txt and the server property are read again on every
     * load.
     */
    private static String[] pictures;

    /**
     * Null when the app carries no skins.
     */
    public ThemeGroup load(Context context, boolean forceReload) throws IOException {
        // An empty skin folder gives null even when web.txt names pictures.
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
        // Read on every load, so a changed property applies to the next load.
        String server = System.getProperty("artwork.server", "http://127.0.0.1:8093");
        // A missing web.txt throws here, after the bundled themes are built, so the whole load
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("skin/web.txt")))) {
            for (String name = reader.readLine(); name != null; name = reader.readLine()) {
                // Blank lines are skipped; names are trimmed before they go into the path.
                if (!name.trim().isEmpty()) {
                    PictureColorTheme theme = new PictureColorTheme();
                    // The name is joined to the path as it is, with no URL encoding.
                    theme.setPicturePath(server + "/image/" + name.trim());
                    theme.setThemeColor(theme.getDefaultThemeColor());
                    group.addTheme(theme);
                }
            }
        }
        // Bundled skins always come before the downloadable ones.
        return group;
    }

    /**
     * The asset listing is read once, and again only when forced.
     */
    private static synchronized String[] listPictures(Context context, boolean forceReload) throws IOException {
        if (pictures == null || forceReload) {
            String[] names = context.getAssets().list("skin/res");
            pictures = names != null ? names : new String[0];
            // Sorted because the asset listing has no set order.
            Arrays.sort(pictures);
        }
        return pictures;
    }
}
