/*
 * Every public method builds new drawables through four private steps. shape makes a filled
 * GradientDrawable, and pressedSelector pairs two drawables in a StateListDrawable. shapeSelector
 * feeds that two shapes, compositing the pressed color first, and ripple wraps a shape in a
 * RippleDrawable masked by the same outline. Most public methods are other names or overloads that
 * forward to one of these with a fixed shape, radius or fill. Overloads sharing a name can build
 * different kinds of drawable depending on how many arguments are given.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Builds the shapes views are styled with. In the selectors the pressed color is laid over the
 * normal one, so a translucent pressed color darkens or lightens a filled button; a radius larger
 * than the view rounds its ends fully.
 */
public final class DrawableFactory {
    /**
     * The state set that a selector's pressed entry is matched against; nothing here changes it.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private DrawableFactory() {
    }

    /**
     * A radius of 0 or less skips setCornerRadius, so the rectangle keeps square corners; callers
     * pass 0 for ovals and plain rectangles.
     */
    private static GradientDrawable shape(int shape, float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (radius > 0) {
            drawable.setCornerRadius(radius);
        }
        drawable.setColor(color);
        return drawable;
    }

    private static StateListDrawable pressedSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed must be added before the empty state set. A StateListDrawable shows the first
        // entry that matches, and an empty set matches every state, so in the reverse order the
        // pressed drawable would never show.
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    private static Drawable shapeSelector(int shape, float radius, int normalColor, int pressedColor) {
        // The pressed fill is the composite, not pressedColor itself: 0x33000000 (20% black) over
        // opaque 0xFFFFFFFF gives 0xFFCCCCCC, while an opaque pressedColor hides the normal color
        // completely.
        return pressedSelector(shape(shape, radius, normalColor),
                shape(shape, radius, ColorUtils.compositeColors(pressedColor, normalColor)));
    }

    private static Drawable ripple(int shape, float radius, int normalColor, int rippleColor) {
        // Only a normalColor of exactly 0 leaves no content, so only the ripple draws over what
        // lies behind; any other value, even a fully transparent one such as 0x00FF0000, still
        // adds a shape.
        Drawable content = normalColor != 0 ? shape(shape, radius, normalColor) : null;
        // The white shape is the mask: only its outline counts, which keeps the ripple inside the
        // same rounded corners or oval instead of the whole bounds.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, shape(shape, radius, Color.WHITE));
    }

    // ---- plain shapes ----

    public static Drawable createRoundRect(int radius, int color) {
        // With two ints this overload is a plain fill; the three-argument createRoundRect builds a
        // pressed selector instead.
        return shape(GradientDrawable.RECTANGLE, radius, color);
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        return shape(GradientDrawable.RECTANGLE, radius, color);
    }

    public static Drawable createRoundedDrawable(int radius, int color) {
        return createRoundDrawable(radius, color);
    }

    public static Drawable createRoundRectDrawable(int radius, int color) {
        return createRoundDrawable(radius, color);
    }

    /**
     * A rounded rectangle filled with fillColor and outlined in strokeColor.
     */
    public static Drawable createStrokeDrawable(int radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = shape(GradientDrawable.RECTANGLE, radius, fillColor);
        // The stroke is drawn over the fill along the edge; a Color.TRANSPARENT fill leaves only
        // the outline.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createStrokeRoundRect(int radius, int strokeWidth, int strokeColor, int fillColor) {
        return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor);
    }

    // ---- pressed selectors ----

    public static Drawable createRectSelector(int normalColor, int pressedColor) {
        // Radius 0 gives a square-cornered rectangle covering the view's bounds.
        return shapeSelector(GradientDrawable.RECTANGLE, 0, normalColor, pressedColor);
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        return createRectSelector(normalColor, pressedColor);
    }

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        return createRectSelector(normalColor, pressedColor);
    }

    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        return createRectSelector(normalColor, pressedColor);
    }

    public static Drawable createStateBackground(int normalColor, int pressedColor) {
        return createRectSelector(normalColor, pressedColor);
    }

    public static Drawable createCircleSelector(int normalColor, int pressedColor) {
        // The oval fills the view's bounds, so it is a circle only when the view is square.
        return shapeSelector(GradientDrawable.OVAL, 0, normalColor, pressedColor);
    }

    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        // The radius comes last here, while the plain-shape and stroke methods take it first.
        return shapeSelector(GradientDrawable.RECTANGLE, radius, normalColor, pressedColor);
    }

    public static Drawable createSelector(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundRect(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedDrawable(int normalColor, int pressedColor, int radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedPressedDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createPressedRoundRect(int normalColor, int pressedColor, int radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundRectBackground(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createButtonDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createFillStateDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createGradientDrawable(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createGradient(int normalColor, int pressedColor, float radius) {
        return createRoundSelector(normalColor, pressedColor, radius);
    }

    /**
     * An outlined rounded rectangle, filled with pressedColor while pressed.
     */
    public static Drawable createStrokeStateDrawable(int radius, int strokeWidth, int strokeColor, int pressedColor) {
        // The pressed fill replaces the transparent one rather than being composited, so
        // pressedColor shows as given inside the same stroke.
        return pressedSelector(createStrokeDrawable(radius, strokeWidth, strokeColor, Color.TRANSPARENT),
                createStrokeDrawable(radius, strokeWidth, strokeColor, pressedColor));
    }

    public static Drawable createRoundRectDrawable(int radius, int strokeWidth, int strokeColor, int pressedColor) {
        // With four ints this name builds an outlined pressed selector, with three a ripple, with
        // two a plain fill.
        return createStrokeStateDrawable(radius, strokeWidth, strokeColor, pressedColor);
    }

    // ---- ripples ----

    /**
     * A rectangle of normalColor (none when 0) that ripples in rippleColor.
     */
    public static Drawable createRipple(int normalColor, int rippleColor) {
        return ripple(GradientDrawable.RECTANGLE, 0, normalColor, rippleColor);
    }

    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    public static Drawable createTextButtonBackground(int normalColor, int rippleColor) {
        return createRipple(normalColor, rippleColor);
    }

    public static Drawable createCircleRipple(int normalColor, int rippleColor) {
        // Oval content and mask keep the ripple inside the ellipse inscribed in the bounds.
        return ripple(GradientDrawable.OVAL, 0, normalColor, rippleColor);
    }

    public static Drawable createImageButtonBackground(int normalColor, int rippleColor) {
        return createCircleRipple(normalColor, rippleColor);
    }

    public static Drawable createRoundRipple(int normalColor, int rippleColor, float radius) {
        return ripple(GradientDrawable.RECTANGLE, radius, normalColor, rippleColor);
    }

    public static Drawable createRoundRippleDrawable(int normalColor, int rippleColor, int radius) {
        return createRoundRipple(normalColor, rippleColor, radius);
    }

    public static Drawable createRoundRectDrawable(int normalColor, int rippleColor, int radius) {
        return createRoundRipple(normalColor, rippleColor, radius);
    }

    // ---- progress ----

    /**
     * A progress bar track: background layer and a progress layer clipped to the level, with ids
     * android.R.id.background and android.R.id.progress.
     */
    public static Drawable createLayerProgress(Drawable background, Drawable progress) {
        // The ClipDrawable shows only the part of the progress layer set by its level, 0 to 10000,
        // from the start edge: level 5000 shows the left half in a left-to-right layout.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                background, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let a ProgressBar find the two layers and set the progress level; index 0 is
        // drawn first, under the progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        // Both layers share the radius, but the clip cuts the progress straight, so while partly
        // filled only its start end looks rounded.
        return createLayerProgress(createRoundRect(radius, backgroundColor), createRoundRect(radius, progressColor));
    }

    /**
     * Tints the drawable after mutating it, so other users of the same resource keep its colors.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // wrap may return a different object from the one passed in, so callers must use the
        // returned drawable.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
