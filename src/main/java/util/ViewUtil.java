package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Small view helpers: visibility, enabled and selected state, backgrounds, tree walks and
 * one-shot layout callbacks.
 */
public abstract class ViewUtil {

    /**
     * Decides which views a walk skips; returning true skips the view and its children.
     */
    public interface ViewFilter {
        /**
         * isGroup tells whether view is a ViewGroup.
         */
        boolean accept(View view, boolean isGroup);
    }

    /**
     * Called for every view of a walk; returning true stops the walk from entering that view's
     * children.
     */
    public interface ViewVisitor {
        boolean visit(View view, boolean isGroup);
    }

    /**
     * Depth-first walk from root, root included.
     */
    public static void traverse(View view, ViewVisitor visitor) {
        boolean isGroup = view instanceof ViewGroup;
        // True ends only this branch; siblings are still visited.
        if (visitor.visit(view, isGroup) || !isGroup) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        // Children in index order, each subtree finished before the next sibling.
        for (int i = 0; i < group.getChildCount(); i++) {
            traverse(group.getChildAt(i), visitor);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * VISIBLE when visible, else GONE.
     */
    public static void setVisible(View view, boolean visible) {
        // GONE gives up the view's space; setInvisible keeps it.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * gone true hides with GONE.
     */
    public static void setGone(View view, boolean gone) {
        setVisible(view, !gone);
    }

    /**
     * Hidden means GONE here, the same as setGone, not INVISIBLE.
     */
    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /**
     * INVISIBLE keeps the view's space in the layout.
     */
    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public static void setItemEnabled(View view, boolean enabled) {
        setEnabled(view, enabled);
    }

    public static boolean isEnabled(View view) {
        return view.isEnabled();
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public static void setSelectedState(View view, boolean selected) {
        setSelected(view, selected);
    }

    public static boolean isSelected(View view) {
        return view.isSelected();
    }

    /**
     * Enables or disables the view and all its children.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        // A null filter: no view is left out.
        setEnabledRecursive(view, enabled, null);
    }

    /**
     * Enables or disables the view and its children, leaving out the views the filter accepts
     * (with their children).
     */
    public static void setEnabledRecursive(View view, boolean enabled, ViewFilter filter) {
        // A skipped view keeps its subtree untouched, so its children keep their own enabled
        // state.
        traverse(view, (v, isGroup) -> {
            if (filter != null && filter.accept(v, isGroup)) {
                return true;
            }
            // Returns false so the walk goes on into this view's children.
            v.setEnabled(enabled);
            return false;
        });
    }

    /**
     * Runs the action once, after the next layout pass of the view's tree.
     */
    public static void runAfterLayout(View view, Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before the action runs, so it fires once even if the action causes
                // another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void runOnLayout(View view, Runnable action) {
        runAfterLayout(view, action);
    }

    public static void postOnLayout(View view, Runnable action) {
        runAfterLayout(view, action);
    }

    /**
     * Runs the action once, just before the view's tree is next drawn; the draw goes ahead.
     */
    public static void runOnPreDraw(View view, Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first, so an action that invalidates the view doesn't run it again.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                // true lets this frame draw; false would cancel it.
                return true;
            }
        });
    }
}
