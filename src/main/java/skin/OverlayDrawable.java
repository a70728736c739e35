package skin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.theme3.DrawableWrapper;

/**
 * Draws a drawable with a color laid over it, such as a picture darkened by a translucent black.
 */
public class OverlayDrawable extends DrawableWrapper {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayDrawable(Drawable drawable) {
        super(drawable);
        // Starts transparent, so nothing is laid over until a color is set.
        paint.setColor(0);
    }

    public void setOverlayColor(int color) {
        paint.setColor(color);
        // Redraws at once, since the overlay is painted only in draw.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A fully transparent overlay is not drawn at all.
        if (paint.getAlpha() != 0) {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public int getOpacity() {
        // An opaque overlay hides whatever is under it.
        return paint.getAlpha() == 255 ? PixelFormat.OPAQUE : super.getOpacity();
    }
}
