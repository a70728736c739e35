package app.theme;

import android.view.View;

import skin.Theme;

/**
 * Styles the views of its own screen by their tag. ThemeManager asks interpretTag for each tagged
 * view and falls back to the default styling when it returns false. The screens override it under
 * several names, so each name hands on to the next one and the last returns false: override any
 * one of them and call super for the tags you leave.
 */
public interface ThemeAware {

    /**
     * The entry point ThemeManager calls. Each default below forwards to the next, so an override
     * anywhere in the chain is reached.
     */
    default boolean interpretTag(Theme theme, Object tag, View view) {
        return apply(theme, tag, view);
    }

    /**
     * An override that returns without calling super stops the chain, and overrides of later names
     * are then skipped.
     */
    default boolean apply(Theme theme, Object tag, View view) {
        return applyTheme(theme, tag, view);
    }

    default boolean applyTheme(Theme theme, Object tag, View view) {
        return applySkin(theme, tag, view);
    }

    default boolean applySkin(Theme theme, Object tag, View view) {
        return applySkinAttr(theme, tag, view);
    }

    default boolean applySkinAttr(Theme theme, Object tag, View view) {
        return applySkinView(theme, tag, view);
    }

    default boolean applySkinView(Theme theme, Object tag, View view) {
        return applySkinToView(theme, tag, view);
    }

    default boolean applySkinToView(Theme theme, Object tag, View view) {
        return applyViewSkin(theme, tag, view);
    }

    default boolean applyViewSkin(Theme theme, Object tag, View view) {
        return applyThemeAttr(theme, tag, view);
    }

    default boolean applyThemeAttr(Theme theme, Object tag, View view) {
        return applyThemeTag(theme, tag, view);
    }

    default boolean applyThemeTag(Theme theme, Object tag, View view) {
        return applyThemeToView(theme, tag, view);
    }

    default boolean applyThemeToView(Theme theme, Object tag, View view) {
        return applyViewTag(theme, tag, view);
    }

    default boolean applyViewTag(Theme theme, Object tag, View view) {
        // False means the tag was not handled, and ThemeManager falls back to its default styling.
        return false;
    }
}
