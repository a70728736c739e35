/*
 * Draws a dim full ring with a quarter arc of the same colour on top. A repeating linear animator
 * moves the arc's start from 0 to 360 degrees every 1.2 seconds and redraws the view on each
 * frame. stopProgress and detaching from the window cancel the animator, so the arc stays at its
 * last angle until started again.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The ring shown while the library is scanned: a faint full circle with an arc of the theme colour
 * turning round it between startProgress and stopProgress.
 */
public class MusicScanProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
    private int color = 0xFF2196F3;
    private float angle;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startProgress() {
        // The guard stops a second call from restarting the turn at 0 degrees.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopProgress() {
        animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the endless animator does not keep invalidating a view that is no
        // longer shown.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a 24th of the shorter side, and the oval is shrunk by one stroke so the
        // stroke stays inside the view: a 240×240 view gives stroke 10, size 230 and bounds
        // 5..235, and the stroke then covers 0..240.
        float stroke = Math.min(getWidth(), getHeight()) / 24f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        paint.setAlpha(40);
        canvas.drawOval(bounds, paint);
        paint.setAlpha(255);
        // Canvas angles start at three o'clock, so minus 90 puts angle 0 at the top; the sweep of
        // 90 is a quarter of the ring, drawn clockwise.
        canvas.drawArc(bounds, angle - 90, 90, false, paint);
    }
}
