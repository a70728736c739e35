/*
 * Builds ColorStateList and StateListDrawable objects for selected, checked, pressed, focused and
 * disabled views. Each list is matched first to last, so the order of state sets in every method
 * decides which color wins when several states hold, and STATE_NORMAL, an empty set that matches
 * any state, always comes last. Many methods are aliases that forward to one builder with the same
 * arguments.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

/**
 * Builds color state lists and state drawables. The two-color "selected" lists show the second
 * color while the view is selected (or checked); the three-color ones add a third for the
 * disabled state.
 */
public final class ColorUtil {
    /**
     * An empty state set matches every view, so it must stay the last entry as the fallback.
     */
    public static final int[] STATE_NORMAL = new int[0];
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    /**
     * The minus sign means not enabled, so this entry matches disabled views.
     */
    private static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    private static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    private static final int[] STATE_ACTIVATED = {android.R.attr.state_activated};

    private ColorUtil() {
    }

    /**
     * The first color laid over the second, as a translucent color shows on a background.
     */
    public static int blend(int color, int background) {
        // Alpha compositing of color over background; 50% black over opaque white gives an opaque
        // mid gray.
        return ColorUtils.compositeColors(color, background);
    }

    // ---- normal / selected ----

    public static ColorStateList createSelectedColors(int normal, int selected) {
        // Selected and checked both map to the selected color, so the list works for selectable
        // and checkable views; anything else gets normal.
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_CHECKED, STATE_NORMAL},
                new int[]{selected, selected, normal});
    }

    /**
     * Aliases of the two-state builder under the names callers use; all return identical lists.
     */
    public static ColorStateList createSelectedColorList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createSelectedColorStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createSelectedStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createColorStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createTintList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createTintStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    // ---- normal / selected / disabled ----

    public static ColorStateList createSelectedColors(int normal, int selected, int disabled) {
        // Disabled is listed first so a view that is both selected and disabled shows the disabled
        // color.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_CHECKED, STATE_NORMAL},
                new int[]{disabled, selected, selected, normal});
    }

    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    public static ColorStateList createStateList(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    public static ColorStateList createStateColorList(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    public static ColorStateList createSelectedTintList(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    public static ColorStateList createCheckTint(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    /**
     * Forwards unchanged to the three-state builder; no colors are combined here.
     */
    public static ColorStateList blendColor(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    public static ColorStateList mixColor(int normal, int selected, int disabled) {
        return createSelectedColors(normal, selected, disabled);
    }

    // ---- other states ----

    /**
     * Text of menu rows: normal, selected, and the pressed color shown while touched.
     */
    public static ColorStateList createStateColors(int normal, int selected, int pressed) {
        // Pressed comes before selected, so a selected row shows the pressed color while touched.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_SELECTED, STATE_NORMAL},
                new int[]{pressed, selected, normal});
    }

    public static ColorStateList createTextColorStateList(int normal, int selected, int pressed) {
        return createStateColors(normal, selected, pressed);
    }

    /**
     * Pressed shows only while touched; on release the normal color returns.
     */
    public static ColorStateList createPressedColors(int normal, int pressed) {
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_NORMAL}, new int[]{pressed, normal});
    }

    public static ColorStateList createEnabledColorList(int enabled, int disabled) {
        // Only the disabled entry is special; every enabled view falls through to the enabled
        // color.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL}, new int[]{disabled, enabled});
    }

    public static ColorStateList createTextColorList(int enabled, int disabled) {
        return createEnabledColorList(enabled, disabled);
    }

    /**
     * The underline of an edit text: the accent while focused, the normal color otherwise.
     */
    public static ColorStateList createEditTextTint(int normal, int accent) {
        // Focused and activated views both get the accent; an edit text being typed in shows the
        // accent underline.
        return new ColorStateList(new int[][]{STATE_FOCUSED, STATE_ACTIVATED, STATE_NORMAL},
                new int[]{accent, accent, normal});
    }

    // ---- drawables ----

    /**
     * Shows selected while the view is selected (or checked) and disabled (when given) while it
     * is disabled.
     */
    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        // States are added in match order like the color lists; a null disabled drawable skips
        // that entry, so a disabled view then shows selected or normal.
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_CHECKED, selected);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        return createSelectedDrawable(normal, selected, disabled);
    }

    public static Drawable createLayerDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        return createSelectedDrawable(normal, selected, disabled);
    }

    /**
     * The two drawable resources {normal, selected}.
     */
    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        // Expects at least two ids, normal at index 0 and selected at index 1; no disabled
        // drawable is added.
        return createSelectedDrawable(AppCompatResources.getDrawable(context, resIds[0]),
                AppCompatResources.getDrawable(context, resIds[1]), null);
    }

    public static Drawable createStateDrawable(Context context, int[] resIds) {
        return createSelectedDrawable(context, resIds);
    }

    public static Drawable createEnabledDrawable(Drawable enabled, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Disabled goes before the catch-all normal entry, otherwise the enabled drawable would
        // match every state.
        drawable.addState(STATE_DISABLED, disabled);
        drawable.addState(STATE_NORMAL, enabled);
        return drawable;
    }

    public static Drawable createStateDrawable(Drawable enabled, Drawable disabled) {
        return createEnabledDrawable(enabled, disabled);
    }
}
