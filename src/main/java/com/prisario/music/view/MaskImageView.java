package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a colour drawn over it (a dark veil under the title of a large cover).
 */
public class MaskImageView extends AppCompatImageView {
    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        // Redraws now so the new mask shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colour 0 draws nothing, so no mask is painted until a colour is set.
        if (maskColor != 0) {
            canvas.drawColor(maskColor);
        }
    }
}
