/*
 * Draws a rotary control and turns touch angles into progress. setProgress clamps the value,
 * selects the view while it is above 0 and redraws, and it never calls the listener. onDraw uses
 * progress, the enabled state and the drawable state. A drag goes through onTouchEvent to
 * progressAt, which maps the angle back onto 0..max, and the listener hears only those values.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob turned by dragging around its centre: an arc of 270 degrees, starting at the
 * lower left, filled up to the progress, and a knob whose indicator dot points at the progress.
 * The knob is selected while its progress is above 0, so the indicator's tint list can light it
 * up. Only the user's turns are reported.
 */
public class RotateStepBar extends View {
    /**
     * Angles run clockwise from the positive x axis because y points down on the canvas. So 135 is
     * the lower left, and a sweep of 270 ends at the lower right, leaving a 90 degree gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnRotateChangeListener {
        /** A drag on the knob starts (true) or ends (false). */
        void onRotateTouch(RotateStepBar rotateBar, boolean start);

        void onRotateChanged(RotateStepBar rotateBar, int progress);
    }

    /**
     * One paint is shared by every shape in onDraw, so each draw sets its own style, width and
     * colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private int max = 100;
    private int progress;
    private int circleBackgroundColor = 0x33FFFFFF;
    private int circleProgressColor = Color.WHITE;
    private int circleDisableColor = 0x66FFFFFF;
    private ColorStateList indicatorOverlayTintList;
    private OnRotateChangeListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The selected state changes the drawable state, and the indicator tint list reads that state
     * in onDraw.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        setSelected(this.progress > 0);
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        this.circleBackgroundColor = color;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        this.circleProgressColor = color;
        invalidate();
    }

    public void setCircleDisableColor(int color) {
        this.circleDisableColor = color;
        invalidate();
    }

    /** Colour of the indicator dot by state (normal, selected, disabled). */
    public void setIndicatorOverlayTintList(ColorStateList tintList) {
        this.indicatorOverlayTintList = tintList;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The arc's centre line sits one stroke width inside the smaller padded side. For example,
        // at 192 by 192 pixels and density 3, the stroke is 9, the radius 87 and the knob 60, and
        // the dot sits 42 from the centre.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - strokeWidth;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(circleBackgroundColor);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint);
        // This is float maths, so progress 50 of 100 gives a sweep of 135 and a dot angle of 270,
        // straight up.
        float sweep = SWEEP_ANGLE * progress / max;
        paint.setColor(isEnabled() ? circleProgressColor : circleDisableColor);
        if (sweep > 0) {
            canvas.drawArc(arcBounds, START_ANGLE, sweep, false, paint);
        }
        // the knob, and the indicator dot on it
        float knobRadius = radius - strokeWidth * 3;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleBackgroundColor);
        canvas.drawCircle(centerX, centerY, knobRadius, paint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float dotDistance = knobRadius * 0.7f;
        // With a tint list the dot follows the drawable state and falls back to the progress
        // colour. Without one it takes the enabled or disabled colour, like the arc.
        paint.setColor(indicatorOverlayTintList != null
                ? indicatorOverlayTintList.getColorForState(getDrawableState(), circleProgressColor)
                : (isEnabled() ? circleProgressColor : circleDisableColor));
        canvas.drawCircle(centerX + (float) Math.cos(angle) * dotDistance,
                centerY + (float) Math.sin(angle) * dotDistance, strokeWidth, paint);
    }

    @Override
    protected void drawableStateChanged() {
        // Changes of pressed and selected, from setPressed and setProgress, arrive here, so the
        // redraw picks the tint for the new state.
        super.drawableStateChanged();
        invalidate();
    }

    /** The progress at a touch point, from its angle around the centre. */
    private int progressAt(float x, float y) {
        // atan2 with y growing downward gives degrees clockwise from the right, like the arc, and
        // the offset is folded into 0..360 from the arc's start. A touch right of the centre gives
        // 0 degrees, an offset of 225 and progress round(225 / 270 * 100) = 83.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double offset = ((degrees - START_ANGLE) % 360 + 360) % 360;
        // The gap spans offsets 270 to 360, with its middle at 315; a touch straight below the
        // centre lands exactly on 315 and snaps to max.
        if (offset > SWEEP_ANGLE) {
            // in the gap at the bottom: the nearer end
            offset = offset > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        return (int) Math.round(offset / SWEEP_ANGLE * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob returns false, so the gesture is left to the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Consuming the down keeps the rest of the gesture coming here, but the value does not
            // move until the first move.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int value = progressAt(event.getX(), event.getY());
                if (value != progress) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onRotateChanged(this, value);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                return true;
            default:
                return true;
        }
    }
}
