package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.eliferun.music.R;

/**
 * The "now playing" mark of a list row: three bars rising and falling while the view is shown.
 */
public class PlayStateView extends View {
    private static final int BARS = 3;
    private static final long PERIOD = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color_theme));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shows and animates the bars, or hides them.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 16dp square unless the parent sets the size.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Three bars and the two gaps between them share the width in five equal slots. For
        // example, 20px wide gives 4px each.
        float barWidth = width / (BARS * 2 - 1);
        float bottom = getPaddingTop() + height;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar runs the same wave a third of a period later than the one before it.
            double phase = 2 * Math.PI * ((time + i * PERIOD / BARS) % PERIOD) / PERIOD;
            // The bar height swings between 30% and 100% of the content height.
            float barHeight = height * (0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(phase)));
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
        // The view only keeps redrawing itself while it is shown, so hiding it stops the
        // animation.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
