/*
 * Draws a track and a thumb and keeps an int progress in 0..max, with max at least 1. Changes from
 * setProgress and from drags go through updateProgress, which stores, redraws and calls
 * onProgressChanged; setMax and setProgressInner store without calling it. An animated setProgress
 * sends its frames down the same path, and a drag or another setProgress cancels it.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Horizontal seek bar: a progress drawable (a layer list whose progress layer follows the level,
 * as for ProgressBar) with a round thumb. Dragging reports fromUser true; setProgress reports false.
 * With a description range the value mapped onto that range is drawn above the thumb while it is
 * pressed.
 */
public class SeekBar extends View {

    /**
     * Told of progress changes and of the start and end of a drag. The SeekBar calls
     * onProgressChanged, onStartTrackingTouch and onStopTrackingTouch; the other names lead there.
     */
    public interface OnSeekChangeListener {
        /**
         * The defaults chain the names, so an implementation may override either onProgressChanged
         * or onSeekChanged. Overriding the first without calling on skips the second.
         */
        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onSeekChanged(seekBar, progress, fromUser);
        }

        default void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        default void onStartTrackingTouch(SeekBar seekBar) {
            onStartTouch(seekBar);
        }

        default void onStartTouch(SeekBar seekBar) {
            onStartTracking(seekBar);
        }

        default void onStartTracking(SeekBar seekBar) {
        }

        /**
         * The end of a drag passes down through onStopTouch, onStopTracking and syncProgress to
         * resetProgressAfterSeek. Overriding any link replaces everything after it; the start of a
         * drag chains the same way.
         */
        default void onStopTrackingTouch(SeekBar seekBar) {
            onStopTouch(seekBar);
        }

        default void onStopTouch(SeekBar seekBar) {
            onStopTracking(seekBar);
        }

        default void onStopTracking(SeekBar seekBar) {
            syncProgress(seekBar);
        }

        default void syncProgress(SeekBar seekBar) {
            resetProgressAfterSeek(seekBar);
        }

        default void resetProgressAfterSeek(SeekBar seekBar) {
        }
    }

    /**
     * The listener under the name of android.widget.SeekBar's.
     */
    public interface OnSeekBarChangeListener extends OnSeekChangeListener {
    }

    /**
     * When true the equalizer moves its bars with setProgressAnimation; it clears the flag after one
     * pass.
     */
    public static boolean isAnimation;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackHeight;
    /**
     * This is the full thumb radius, 7dp. The thumb is drawn at three quarters of it while not
     * pressed, and the track is inset by it at both ends.
     */
    private final int thumbRadius;
    /**
     * Never below 1, since onDraw, trackTouch and the level maths divide by it.
     */
    private int max = 100;
    private int progress;
    private Drawable progressDrawable;
    private int thumbColor = Color.WHITE;
    private ColorStateList thumbOverlayColor;
    private boolean hasDescription;
    private int descriptionMin;
    private int descriptionMax;
    private OnSeekChangeListener listener;
    /**
     * The running progress animation, if any; it is cancelled before another setProgress or a drag
     * writes the progress.
     */
    private ValueAnimator animator;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackHeight = (int) (4 * density);
        thumbRadius = (int) (7 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        if (attrs != null) {
            // android:max of the layout, as on android.widget.SeekBar.
            max = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", max));
        }
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Lowering max pulls the progress down with it without calling the listener.
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Moves the thumb, animated or not, and tells the listener with fromUser false.
     */
    public void setProgress(int progress, boolean animate) {
        int target = clamp(progress);
        // Cancelling first leaves the progress at the last animated frame, so a new animation
        // starts from where the thumb is.
        if (animator != null) {
            animator.cancel();
        }
        // Each frame calls updateProgress, so the listener hears every intermediate value with
        // fromUser false. A call without animation, or one to the current value, reports once,
        // even when the value is unchanged.
        if (animate && target != this.progress) {
            animator = ValueAnimator.ofInt(this.progress, target);
            animator.setDuration(300);
            animator.addUpdateListener(a -> updateProgress((Integer) a.getAnimatedValue(), false));
            animator.start();
        } else {
            updateProgress(target, false);
        }
    }

    public void setProgressAnimation(int progress) {
        setProgress(progress, true);
    }

    /**
     * Moves the thumb without telling the listener.
     */
    public void setProgressInner(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
        invalidate();
    }

    /**
     * Color of a dot drawn in the middle of the thumb, picked by the view state (enabled or not).
     */
    public void setThumbOverlayColor(ColorStateList color) {
        this.thumbOverlayColor = color;
        invalidate();
    }

    /**
     * While pressed, the progress is shown as a value from min to max above the thumb.
     */
    public void setDescriptionRange(int min, int max) {
        this.hasDescription = true;
        this.descriptionMin = min;
        this.descriptionMax = max;
        // The description band changes the measured height, so the layout is measured again.
        requestLayout();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    private void updateProgress(int value, boolean fromUser) {
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    private int textHeight() {
        // This is the band above the track for the description text: one line of 12dp text plus
        // 2dp, or 0 without a range.
        return hasDescription ? (int) (paint.getFontSpacing() + 2 * density) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = thumbRadius * 2 + textHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Never below 1, so trackTouch cannot divide by zero on a very narrow view. For example,
        // with width 300, no padding and density 2, the thumb radius is 14, and the track starts
        // at 14 and is 272 wide.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha = isEnabled() ? 255 : 102;
        // The track line sits in the middle of the space below the text band, moved by half the
        // difference of the top and bottom padding.
        float centerY = textHeight() + (getHeight() - textHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = trackLeft() + trackWidth() * progress / max;
        if (progressDrawable != null) {
            progressDrawable.setBounds((int) trackLeft(), (int) (centerY - trackHeight / 2f),
                    (int) (trackLeft() + trackWidth()), (int) (centerY + trackHeight / 2f));
            progressDrawable.setState(getDrawableState());
            // Drawable levels run 0..10000, so progress 25 of 100 gives 2500 and the progress
            // layer fills a quarter.
            progressDrawable.setLevel(progress * 10000 / max);
            progressDrawable.setAlpha(alpha);
            progressDrawable.draw(canvas);
        }
        paint.setColor(thumbColor);
        paint.setAlpha(alpha);
        float radius = isPressed() ? thumbRadius : thumbRadius * 0.75f;
        canvas.drawCircle(thumbX, centerY, radius, paint);
        if (thumbOverlayColor != null) {
            paint.setColor(thumbOverlayColor.getColorForState(getDrawableState(), thumbColor));
            canvas.drawCircle(thumbX, centerY, radius * 0.5f, paint);
        }
        if (hasDescription && isPressed()) {
            // Maps progress linearly onto the description range: for -12..12 and progress 75 of
            // 100 it shows -12 + 24 * 0.75 = 6.
            int value = Math.round(descriptionMin + (descriptionMax - descriptionMin) * (float) progress / max);
            paint.setColor(thumbColor);
            // The baseline sits one descent above textHeight(), so the text ends at the bottom of
            // its band.
            canvas.drawText(String.valueOf(value), thumbX, textHeight() - paint.descent(), paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The thumb size and colors follow the pressed and enabled states.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps scrolling parents from taking over the gesture once the drag has
                    // started.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Tracking the down as well makes a tap jump the thumb to the touch point.
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Guarded by the pressed state, so the stop is reported once for each drag that
                // was started on this view.
                if (isPressed()) {
                    trackTouch(event);
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(MotionEvent event) {
        // Maps x along the track onto 0..max. With the track from the example above, x 150 gives
        // (150 - 14) / 272 * 100, which rounds to 50; touches past either end clamp.
        int value = clamp(Math.round((event.getX() - trackLeft()) / trackWidth() * max));
        if (value != progress) {
            // A drag overrides any running animation, which would otherwise keep writing its own
            // values.
            if (animator != null) {
                animator.cancel();
            }
            updateProgress(value, true);
        }
    }
}
