package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import util.ColorUtil;

/**
 * Drawable resources, vector ones included, and the states they are drawn in.
 */
public final class DrawableUtils {
    /**
     * An empty state set matches the item of a state drawable that requires no state.
     */
    public static final int[] STATE_NONE = new int[0];
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};

    private DrawableUtils() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // AppCompatResources lets vector drawables load on API levels without native vector
        // support.
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * The two drawable resources {normal, selected} as one state drawable.
     */
    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        return ColorUtil.createSelectedDrawable(context, resIds);
    }
}
