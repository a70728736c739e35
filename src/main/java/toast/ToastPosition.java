package toast;

import android.view.Gravity;

/**
 * Where a custom toast shows: a Gravity value and offsets in pixels.
 */
public class ToastPosition {
    /**
     * By default at the bottom, centered, with offsets of 0.
     */
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offsetX;
    int offsetY;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ToastPosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
