/*
 * Lays out eight fixed colours in equal-width cells across the padded width. cellWidth drives both
 * drawing and tap hit-testing, so a tap maps to the dot drawn under it. selectedIndex changes
 * through setColor, which tells no listener, or through a tap, which does.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of color dots; the chosen one is ringed. Tapping a dot chooses its color and tells the
 * listener.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    /**
     * Opaque ARGB values; setColor compares exact ints, so the same colour with a different alpha
     * selects no dot.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Index into COLORS, or -1 when the color is not one of them.
     */
    private int selectedIndex = -1;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The ring around the chosen dot is 2 dp wide.
        paint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        selectedIndex = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selectedIndex = i;
            }
        }
        invalidate();
    }

    private float cellWidth() {
        // Example: width 320 with no padding gives 40 px per cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLORS.length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for 36 dp plus the vertical padding, as the parent's spec allows; the
        // width takes what the parent gives.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (36 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius fits the smaller of the cell width and the content height, less a 4 dp
        // margin. Example: density 2, cell 40 and content height 72 give 40/2 - 8 = 12, so the dot
        // has radius 9 and the ring 12.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 4 * density;
        for (int i = 0; i < COLORS.length; i++) {
            float centerX = getPaddingLeft() + cell * (i + 0.5f);
            paint.setColor(COLORS[i]);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius * 0.75f, paint);
            if (i == selectedIndex) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The cast truncates toward zero, so a tap up to one cell left of the padding yields
            // index 0. For example, (x - padding) / cell = -10 / 40 = -0.25 becomes 0.
            int index = (int) ((event.getX() - getPaddingLeft()) / cellWidth());
            // Tapping the dot already chosen changes nothing and calls no listener.
            if (index >= 0 && index < COLORS.length && index != selectedIndex) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[index]);
                }
            }
        }
        // Every event is consumed, including the down event, so the view goes on to receive the
        // ACTION_UP it acts on.
        return true;
    }
}
