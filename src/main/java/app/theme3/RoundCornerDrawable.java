/*
 * Wraps another drawable and clips its drawing to a rounded rectangle. The clip path is rebuilt
 * whenever the bounds change, and each draw applies it inside a saved canvas state.
 */
package app.theme3;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable clipped to a rectangle with round corners.
 */
public class RoundCornerDrawable extends DrawableWrapper {
    private final Path path = new Path();
    private final float radius;

    public RoundCornerDrawable(Drawable drawable, float radius) {
        super(drawable);
        this.radius = radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        path.reset();
        // Both radii are the same, so every corner is a circular arc; until bounds are first set
        // the path stays empty.
        path.addRoundRect(new RectF(bounds), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut off.
        canvas.restoreToCount(save);
    }

    @Override
    public int getOpacity() {
        // The corners are always see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
