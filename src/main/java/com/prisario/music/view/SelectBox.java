/*
 * Toggles the view's selected flag on click and calls the listener on each setSelected call,
 * marking only click-made changes as from the user; without an image it sizes and paints its own
 * track and thumb. performClick sets the shared fromUser flag just before calling setSelected,
 * which reads and clears it, so the flag covers exactly one call. The theme color is read once in
 * the constructor and used for the on state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import com.eliferun.music.R;

/**
 * On/off switch whose checked state is the view's selected state. A click toggles it; every change
 * of the selected state is reported, with fromUser true only for clicks. It draws a switch, or
 * its image when one is set (a drawable that follows the selected state).
 */
public class SelectBox extends AppCompatImageView {

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected);
    }

    /**
     * One Paint serves both the track and the thumb, so onDraw sets color and alpha again before
     * each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int selectedColor;
    private OnSelectChangedListener listener;
    /**
     * True only while performClick is calling setSelected; any other call sees false.
     */
    private boolean fromUser;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.color_theme);
        setClickable(true);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangedListener listener) {
        setOnSelectChangedListener(listener);
    }

    @Override
    public boolean performClick() {
        fromUser = true;
        setSelected(!isSelected());
        fromUser = false;
        // The toggle runs before super.performClick, so click listeners already see the new
        // selected state.
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
        // only this change is the user's: one the listener makes in turn is not
        boolean byUser = fromUser;
        fromUser = false;
        if (listener != null) {
            listener.onSelectChanged(this, byUser, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Without an image the default size is 40 by 24 dp plus padding, e.g. 120 by 72 px plus
        // padding at density 3; resolveSize lets an exact or smaller parent spec override it.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (40 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Thumb radius is half of the smaller of half the width and the height: a 40 by 24 px area
        // gives min(20, 24) / 2 = 10.
        float radius = Math.min(width / 2, height) / 2;
        float centerY = getPaddingTop() + height / 2;
        // The track is inset by half a radius at each end and is 1.2 radii tall, so with radius 10
        // it spans 5 to 35 across and 12 px high around the center line.
        track.set(getPaddingLeft() + radius / 2, centerY - radius * 0.6f,
                getPaddingLeft() + width - radius / 2, centerY + radius * 0.6f);
        boolean on = isSelected();
        int alpha = isEnabled() ? 255 : 128;
        paint.setColor(on ? ColorUtils.setAlphaComponent(selectedColor, 128) : 0x42808080);
        // Disabled halves the track's own alpha: the on color at 128 becomes 128 * 128 / 255 = 64.
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        canvas.drawRoundRect(track, track.height() / 2, track.height() / 2, paint);
        paint.setColor(on ? selectedColor : Color.LTGRAY);
        paint.setAlpha(alpha);
        // The thumb center sits one radius in from the left edge when off and from the right edge
        // when on, so it just touches the padded bounds.
        float thumbX = on ? getPaddingLeft() + width - radius : getPaddingLeft() + radius;
        canvas.drawCircle(thumbX, centerY, radius, paint);
    }
}
