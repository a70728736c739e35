package app.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;
import java.util.LinkedList;

import skin.Theme;
import theme.ThemeManager;

import util.AppConfig;
import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

/**
 * Utility methods for Toolbar theme, title auto-sizing, and menu tinting.
 */
public abstract class ToolbarUtils {

    /**
     * Obtains the title TextView from a Toolbar via reflection.
     */
    public static AppCompatTextView getTitleView(Toolbar toolbar) {
        try {
            // Reading the private field depends on Toolbar's internal field name; if it is
            // missing, the error is logged and null is returned.
            Field field = Toolbar.class.getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            Object obj = field.get(toolbar);
            if (obj != null) {
                return (AppCompatTextView) obj;
            }
        } catch (Exception e) {
            AppConfig.logError("ToolbarUtils", e);
        }
        return null;
    }

    /**
     * Enables uniform auto-sizing on a Toolbar title and lets it wrap to two lines.
     */
    public static void enableTitleAutoSize(Toolbar toolbar) {
        // The title view only exists once a title is set and layout has happened, so the lookup
        // waits for layout.
        ViewUtil.runAfterLayout(toolbar, () -> {
            TextView titleView = getTitleView(toolbar);
            if (titleView != null) {
                try {
                    if (TextViewCompat.getAutoSizeTextType(titleView) != 1) {
                        int textSize = TextViewCompat.getAutoSizeMaxTextSize(titleView);
                        if (textSize <= 0) {
                            textSize = (int) titleView.getTextSize();
                        }
                        // The auto-size range is one 2dp step below the current size up to the
                        // current size. For example, at 48px with a granularity of 6px the range
                        // is 42 to 48 in 3px steps.
                        int granularity = DensityUtils.dpToPx(toolbar.getContext(), 2.0f);
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, 1);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, textSize - granularity, textSize, granularity / 2, 0);
                        TextViewCompat.setLineHeight(titleView, (int) titleView.getTextSize());
                    }
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                } catch (Exception e) {
                    AppConfig.logError("ToolbarUtils", e);
                }
            }
        });
    }

    /**
     * Applies a theme to a Toolbar and all buttons/icons within it.
     */
    public static void applyToolbarTheme(Toolbar toolbar, Theme theme) {
        applyToolbarThemeWithFilter(toolbar, theme, null);
    }

    /**
     * Applies a theme to a Toolbar with an optional filter for views to skip.
     */
    public static void applyToolbarThemeWithFilter(Toolbar toolbar, Theme theme,
            ViewUtil.ViewFilter filter) {
        applyToolbarThemeMode(toolbar, theme, true, filter);
    }

    /**
     * Applies toolbar theming.
     * @param normalMode true for normal theme colors, false for the alternate colors
     * @param filter optional filter to skip specific views
     */
    public static void applyToolbarThemeMode(Toolbar toolbar, Theme theme,
            boolean normalMode, ViewUtil.ViewFilter filter) {
        int titleColor = normalMode ? theme.getToolbarTitleColor() : theme.getAlternateTitleColor();
        toolbar.setTitleTextColor(titleColor);
        int subtitleColor = normalMode ? theme.getToolbarSubtitleColor() : theme.getAlternateSubtitleColor();
        toolbar.setSubtitleTextColor(subtitleColor);

        // Child views such as menu and navigation buttons are created lazily, so tinting waits
        // until after layout.
        ViewUtil.runAfterLayout(toolbar, () -> applyThemeToChildViews(toolbar, theme, normalMode, filter));
    }

    /**
     * Walks the toolbar's child view tree and applies theme colors to all interactive views.
     */
    public static void applyThemeToChildViews(Toolbar toolbar, Theme theme,
            boolean normalMode, ViewUtil.ViewFilter filter) {
        tintMenuIcons(toolbar);

        // Breadth-first walk; removing from the front of the list keeps it in queue order.
        LinkedList<ViewGroup> parents = new LinkedList<>();
        parents.add(toolbar);

        while (!parents.isEmpty()) {
            ViewGroup parent = parents.removeFirst();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Object tag = child.getTag();

                // Skip views tagged as "ignore"
                if ("ignore".equals(tag)) {
                    continue;
                }

                boolean isGroup = child instanceof ViewGroup;

                // Check with filter if provided
                if (filter != null && filter.accept(child, isGroup)) {
                    continue;
                }

                if (isGroup) {
                    parents.add((ViewGroup) child);
                }

                // Apply theme based on tag or view type
                if (tag != null) {
                    // A tag other than "ignore" hands the view to the theme manager instead of the
                    // type-based styling below.
                    ThemeManager.getInstance().applyTag(child, theme, null, tag);
                } else if (child instanceof ImageView) {
                    int icon = normalMode ? theme.getToolbarPressedColor() : theme.getAlternatePressedColor();
                    ViewUtil.setBackground(child, DrawableFactory.createCircleSelector(0, icon));
                    int tint = normalMode ? theme.getToolbarTitleColor() : theme.getAlternateTitleColor();
                    ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(tint));
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (child.isClickable()) {
                        int bg = normalMode ? theme.getToolbarPressedColor() : theme.getAlternatePressedColor();
                        // Text buttons with no text are treated as icons and get a circle; labeled
                        // ones get a rectangle.
                        if (TextUtils.isEmpty(textView.getText())) {
                            ViewUtil.setBackground(child, DrawableFactory.createCircleSelector(0, bg));
                        } else {
                            ViewUtil.setBackground(child, DrawableFactory.createRectSelector(0, bg));
                        }
                    }
                    // Only text views with an id get the text color
                    if (child.getId() != 0) {
                        int textColor = normalMode ? theme.getToolbarTitleColor() : theme.getAlternateTitleColor();
                        textView.setTextColor(textColor);
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(textColor));
                    }
                }
            }
        }
    }

    /**
     * Mutates each menu item icon and sets the mutated drawable back when it differs.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int count = menu.size();
            for (int i = 0; i < count; i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    // Mutating the icon stops tint changes from reaching other users of the same
                    // drawable resource.
                    Drawable mutated = icon.mutate();
                    if (icon != mutated) {
                        item.setIcon(mutated);
                    }
                }
            }
        }
    }

    /**
     * Tints all menu items with the given color.
     */
    public static void tintMenuItems(Toolbar toolbar, int color) {
        Menu menu = toolbar.getMenu();
        // Unlike tintMenuIcons, this has no null check on the menu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItemCompat.setIconTintList(menu.getItem(i), android.content.res.ColorStateList.valueOf(color));
        }
    }
}
