package theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.core.ToolbarUtils;
import app.theme.ThemeAware;
import app.theme3.CustomColorThemeFactory;
import res.TagIds;
import skin.BaseThemeFactory;
import skin.Theme;
import util.ColorUtil;

/**
 * Holds the current theme (through the theme factory) and styles view trees with it: every view
 * whose tag is set is offered to the screen's ThemeAware first, then, for the "toolbar" tag, to
 * ToolbarUtils, then to the factory's default styling. Views registered here are styled again on
 * each theme change.
 */
public class ThemeManager {
    /**
     * Made on first use by getInstance.
     */
    private static ThemeManager instance;

    /**
     * Always this factory type, which LocalThemeSource relies on when it casts getThemeFactory.
     */
    private final BaseThemeFactory factory = new CustomColorThemeFactory();
    /**
     * Registered views, weakly held so a dropped view or dialog is forgotten; each keeps its
     * callback in its own tag, since a callback often holds its view.
     */
    private final Set<View> registered = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Styles one tagged view; returns true when it handled the tag.
     */
    public interface TagCallback {
        boolean interpretTag(Theme theme, Object tag, View view);
    }

    private ThemeManager() {
        // Registered once, here, so every later theme change restyles the registered views.
        factory.setOnThemeChangedListener(this::onThemeChanged);
    }

    /**
     * Synchronized so threads racing on first use still share one instance and one listener.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public BaseThemeFactory getFactory() {
        return factory;
    }

    public BaseThemeFactory getThemeFactory() {
        return factory;
    }

    public Theme getCurrentTheme() {
        return factory.getCurrentTheme();
    }

    public Theme getTheme() {
        return getCurrentTheme();
    }

    /**
     * Makes the theme current, saves it and tells every listener; the theme must be loaded.
     */
    public void setCurrentTheme(Theme theme) {
        factory.setTheme(theme, true, true);
    }

    public void setTheme(Theme theme) {
        setCurrentTheme(theme);
    }

    private void onThemeChanged(Theme theme) {
        // Iterates over a copy: the weak set can lose entries to the garbage collector, and
        // callbacks may register views.
        for (View view : new ArrayList<>(registered)) {
            if (view != null) {
                // The stored callback may be null, and then only the toolbar and default styling
                // apply.
                applyThemeToView(view, theme, (TagCallback) view.getTag(TagIds.THEME_CALLBACK));
            }
        }
    }

    /**
     * Styles the tree under root with the theme, asking callback first for each tagged view.
     * Views tagged "ignore" are skipped with their children, and a registered view inside the tree
     * keeps its own callback.
     */
    public void applyThemeToView(View root, Theme theme, TagCallback callback) {
        Object tag = root.getTag();
        // Returns before the children too, so a whole subtree is left alone.
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag != null) {
            // The root is styled with the callback passed in, not with its own stored one.
            applyTag(root, theme, callback, tag);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A child's own callback replaces the inherited one for the child and everything
                // under it.
                TagCallback own = (TagCallback) child.getTag(TagIds.THEME_CALLBACK);
                applyThemeToView(child, theme, own != null ? own : callback);
            }
        }
    }

    /**
     * Styles a single view for its tag: callback (may be null), then the "toolbar" tag, then the
     * factory's default styling.
     */
    public void applyTag(View view, Theme theme, TagCallback callback, Object tag) {
        // A callback that returns true stops here; with false, the next stages still run.
        if (callback != null && callback.interpretTag(theme, tag, view)) {
            return;
        }
        // The "toolbar" tag on a view that is no Toolbar falls through to the default styling.
        if ("toolbar".equals(tag) && view instanceof Toolbar) {
            ToolbarUtils.applyToolbarTheme((Toolbar) view, theme);
            return;
        }
        // Reached for every tag the earlier stages did not handle.
        factory.getThemeAware().interpretTag(theme, tag, view);
    }

    private static TagCallback callbackOf(ThemeAware aware) {
        // A null aware gives a null callback, which leaves only the toolbar and default styling.
        return aware != null ? aware::interpretTag : null;
    }

    public void apply(View root, Theme theme, ThemeAware aware) {
        applyThemeToView(root, theme, callbackOf(aware));
    }

    /**
     * Same as apply; applyViewTheme and applyToView with a ThemeAware are the same too.
     */
    public void applyView(View root, Theme theme, ThemeAware aware) {
        apply(root, theme, aware);
    }

    public void applyViewTheme(View root, Theme theme, ThemeAware aware) {
        apply(root, theme, aware);
    }

    public void applyToView(View root, Theme theme, ThemeAware aware) {
        apply(root, theme, aware);
    }

    /**
     * Styles the tree with the current theme, asking aware first.
     */
    public void applyTheme(View root, ThemeAware aware) {
        apply(root, getTheme(), aware);
    }

    public void applyToView(View root, ThemeAware aware) {
        applyTheme(root, aware);
    }

    public void applyActivityTheme(View root, ThemeAware aware) {
        applyTheme(root, aware);
    }

    /**
     * Styles the tree with the current theme and the default styling only.
     */
    public void applyTheme(View root) {
        // No callback, so ThemeAware styling is skipped for the whole tree, except under views
        // that keep their own callback.
        applyThemeToView(root, getTheme(), null);
    }

    public void applyViewTheme(View root) {
        applyTheme(root);
    }

    public void applySkin(View root) {
        applyTheme(root);
    }

    /**
     * Styles the view now and again on every theme change, asking callback first.
     */
    public void addSkinCallback(View view, TagCallback callback) {
        // Stored on the view before it is styled, so later restyles of an enclosing tree use this
        // callback.
        view.setTag(TagIds.THEME_CALLBACK, callback);
        // A set, so registering a view twice keeps a single entry; the second call only replaces
        // its callback.
        registered.add(view);
        applyThemeToView(view, getTheme(), callback);
    }

    public void registerView(View view, ThemeAware aware) {
        addSkinCallback(view, callbackOf(aware));
    }

    public void register(View view, ThemeAware aware) {
        registerView(view, aware);
    }

    /**
     * Sets the theme tag of a view; it is styled by the next apply over its tree.
     */
    public void setThemeTag(View view, String tag) {
        // Replaces the plain tag, including "ignore", so a view can be brought back into styling.
        view.setTag(tag);
    }

    /**
     * Styles a view now for one of the manager's own tags: "TAG_RECYCLER_DIVIDER" puts a divider
     * of the theme's divider color under the rows of a RecyclerView (the decoration is kept in
     * the view's tag under key, so a new one replaces it), "TAG_DIALOG_EDIT_TEXT" colors an
     * EditText shown in a dialog.
     */
    public void setViewTag(View view, int key, String tag) {
        Theme theme = getTheme();
        if ("TAG_RECYCLER_DIVIDER".equals(tag) && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            // Whatever is kept under key must be an ItemDecoration or null, or this cast fails.
            RecyclerView.ItemDecoration old = (RecyclerView.ItemDecoration) view.getTag(key);
            if (old != null) {
                recyclerView.removeItemDecoration(old);
            }
            DividerItemDecoration divider = null;
            // With dividers off the old one is still removed, and null is stored so the next call
            // finds nothing to remove.
            if (theme.isShowDivider()) {
                GradientDrawable line = new GradientDrawable();
                line.setColor(theme.getDividerColor());
                // DividerItemDecoration draws lines as tall as the drawable, so this gives 1-pixel
                // lines.
                line.setSize(1, 1);
                divider = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
                divider.setDrawable(line);
                recyclerView.addItemDecoration(divider);
            }
            view.setTag(key, divider);
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag) && view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getDialogTextColor());
            editText.setHintTextColor(theme.getDialogSecondaryTextColor());
            // Alpha 77 on the 0–255 scale; the accent color's own alpha is replaced.
            editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
            Drawable background = editText.getBackground();
            if (background != null) {
                // mutate keeps the tint off the drawable state that other EditTexts from the same
                // resource share; wrap makes it tintable on older platforms.
                background = DrawableCompat.wrap(background.mutate());
                DrawableCompat.setTintList(background, ColorUtil.createEditTextTint(theme.getTintColor(), theme.getAccentColor()));
                // Set again, since wrap may return a new drawable.
                editText.setBackground(background);
            }
        }
    }

    /**
     * Same as setViewTag, like applyTheme, applyTagTheme, bindTag, bindView and setTag below with
     * a key.
     */
    public void registerView(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }

    public void applyTheme(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }

    public void applyTagTheme(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }

    public void bindTag(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }

    public void bindView(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }

    public void setTag(View view, int key, String tag) {
        setViewTag(view, key, tag);
    }
}
