package themeloader;

import android.content.Context;

import com.eliferun.music.R;

import java.util.List;

import app.theme3.CustomColorThemeFactory;
import app.theme3.PictureColorTheme;
import group.ThemeGroup;
import theme.ThemeManager;

/**
 * The user's own pictures, as saved in the "skinconfig" store. The group is always given, even
 * empty, since it is where new pictures are added.
 */
public class LocalThemeSource {

    /**
     * The saved list is read anew every time, so forceReload changes nothing here.
     */
    public ThemeGroup load(Context context, boolean forceReload) {
        // The manager's factory is always a CustomColorThemeFactory, so this cast holds.
        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        ThemeGroup group = new ThemeGroup();
        group.setName(context.getString(R.string.theme_group_custom));
        // Each call gives fresh themes from the store, so changes to them here are not seen by
        // earlier loads.
        for (PictureColorTheme theme : (List<PictureColorTheme>) factory.loadSavedThemes()) {
            // The saved theme color is replaced by the default on every load.
            theme.setThemeColor(theme.getDefaultThemeColor());
            group.addTheme(theme);
        }
        return group;
    }
}
