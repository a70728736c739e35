package toast;

/**
 * Look of a custom toast: a rounded box of backgroundColor with white text.
 */
public class ToastStyle {
    int backgroundColor = 0xFF262626;
    /**
     * Both 0 by default, so the box has square corners and no padding unless set.
     */
    int cornerRadius;
    int padding;

    public ToastStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToastStyle setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ToastStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
