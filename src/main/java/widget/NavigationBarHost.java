package widget;

/**
 * A view that draws the area behind the system navigation bar and takes its color.
 */
public interface NavigationBarHost {
    /**
     * color is a packed ARGB int.
     */
    void setNavigationBarColor(int color);
}
