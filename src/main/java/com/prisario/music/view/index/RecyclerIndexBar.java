/*
 * Draws a rounded strip split into 27 equal slots of the padded height, one per character of
 * LETTERS, each colored by whether setAvailable marked it. A touch maps the finger's y to a slot
 * and calls the listener only when the slot changes; that slot is drawn bold until the gesture
 * ends.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eliferun.music.R;

/**
 * Vertical strip of the letters # and A to Z beside a list. Letters the list has are drawn in the
 * theme color, the others dimmed; touching or sliding over a letter reports its index.
 */
public class RecyclerIndexBar extends View {
    /**
     * Index 0 is the # slot and 1 to 26 are A to Z; setAvailable and the listener both use these
     * indices.
     */
    public static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public interface OnIndexTouchListener {
        void onIndexTouched(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * All false until setAvailable is called, so every letter starts in the dimmed color.
     */
    private final boolean[] available = new boolean[LETTERS.length()];
    private int backgroundColor = 0x0D000000;
    private int unableColor = 0x66000000;
    private int color;
    /**
     * -1 means no letter is being touched, so none is drawn bold.
     */
    private int touchedIndex = -1;
    private OnIndexTouchListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getResources().getColor(R.color.color_theme);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Theme colors: the strip background, letters the list doesn't have, and the other letters.
     */
    public void setColors(int backgroundColor, int unableColor, int color) {
        this.backgroundColor = backgroundColor;
        this.unableColor = unableColor;
        this.color = color;
        invalidate();
    }

    public void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Marks which letters, by index into LETTERS, the list has.
     */
    public void setAvailable(boolean[] letters) {
        // Copies exactly 27 entries: a shorter array makes System.arraycopy throw an
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        System.arraycopy(letters, 0, available, 0, available.length);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is 20 dp plus padding; height is whatever the parent's spec gives.
        int width = (int) (20 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private float slotHeight() {
        // For example a padded height of 540 px gives slots of 20 px each.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotHeight();
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.width() / 2, paint);
        // Text is 80% of a slot but capped at 60% of the strip width, so letters fit both ways.
        paint.setTextSize(Math.min(slot * 0.8f, bounds.width() * 0.6f));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(available[i] ? color : unableColor);
            paint.setFakeBoldText(i == touchedIndex);
            // Subtracting half of ascent plus descent, with ascent negative, centers each glyph on
            // its slot's middle.
            float baseline = getPaddingTop() + slot * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(LETTERS, i, i + 1, bounds.centerX(), baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 20 px slots, a touch 45 px below the top padding gives slot 2, the letter
                // B.
                int index = (int) ((event.getY() - getPaddingTop()) / slotHeight());
                // Clamping keeps a drag above or below the strip on the first or last letter.
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                // Moves inside the same slot neither redraw nor call the listener again.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onIndexTouched(index);
                    }
                }
                return true;
            // Any other action, such as up or cancel, clears the bold letter; true keeps the rest
            // of the gesture coming here.
            default:
                touchedIndex = -1;
                invalidate();
                return true;
        }
    }
}
