package group;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.theme3.PictureColorTheme;
import skin.SkinGroup;
import theme.ThemeManager;

/**
 * One page of the theme screen. A group made with a name holds the user's own pictures (custom:
 * pictures can be added to it and it is saved); the bundled groups are titled by a string.
 */
public class ThemeGroup implements SkinGroup {
    private final List<PictureColorTheme> themes = new ArrayList<>();
    /**
     * Set only by the constructors: the no-argument one makes a custom group, the other a bundled
     * one.
     */
    private final boolean custom;
    private String name;
    private int titleRes;

    public ThemeGroup() {
        this.custom = true;
    }

    public ThemeGroup(int titleRes) {
        this.titleRes = titleRes;
        this.custom = false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CharSequence getTitle(Context context) {
        // name wins over titleRes. A custom group has titleRes 0, so it needs a name before its
        // title is read.
        return name != null ? name : context.getString(titleRes);
    }

    @Override
    public List<PictureColorTheme> getThemes() {
        // The live list, not a copy; changes made through it change the group.
        return themes;
    }

    public void addTheme(PictureColorTheme theme) {
        themes.add(theme);
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * True when the theme in use is one of this group's.
     */
    @Override
    public boolean isCurrent() {
        // Matches by the theme's equals.
        return themes.contains(ThemeManager.getInstance().getCurrentTheme());
    }
}
