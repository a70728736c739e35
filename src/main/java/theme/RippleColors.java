package theme;

import java.util.List;

import skin.Theme;

/**
 * The black-based colors used on light backgrounds and the white-based ones used on dark
 * backgrounds; light tells which background the view sits on.
 */
public final class RippleColors {

    private RippleColors() {
    }

    public static int getTextColor(boolean light) {
        // ARGB ints, black on light backgrounds and white on dark ones.
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getExtraTextColor(boolean light) {
        return light ? 0x8A000000 : 0xB3FFFFFF;
    }

    public static int getRippleColor(boolean light) {
        return light ? 0x1A000000 : 0x33FFFFFF;
    }

    /**
     * Icons and text in their normal, unselected state.
     */
    public static int getUnselectedColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    /**
     * Same value as getUnselectedColor.
     */
    public static int getColor(boolean light) {
        return getUnselectedColor(light);
    }

    public static int getDisabledColor(boolean light) {
        return light ? 0x42000000 : 0x4DFFFFFF;
    }

    /**
     * True when the list holds at least one theme.
     */
    public static boolean hasThemes(List<?> list) {
        // A null list, an empty one or one without any Theme gives false; other item types are
        // passed over.
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Theme) {
                    return true;
                }
            }
        }
        return false;
    }
}
