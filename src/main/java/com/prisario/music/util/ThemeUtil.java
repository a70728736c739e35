package com.prisario.music.util;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;
import theme.ThemeManager;

/**
 * Themes a whole activity with the current theme.
 */
public final class ThemeUtil {

    private ThemeUtil() {
    }

    /**
     * Styles the tagged views of the activity's content; withBackground also puts the theme's
     * background behind the window, for screens that draw none of their own.
     */
    public static void applyTheme(BaseActivity activity, boolean withBackground) {
        Theme theme = ThemeManager.getInstance().getTheme();
        if (withBackground) {
            // Only the window background is set; the content views are styled below either way.
            activity.getWindow().setBackgroundDrawable(theme.getActivityBackground());
        }
        // This is the root set by setContentView, so call this after it, or there is nothing to
        // style.
        View content = activity.findViewById(android.R.id.content);
        ThemeManager.getInstance().applyToView(content, theme, activity);
    }
}
