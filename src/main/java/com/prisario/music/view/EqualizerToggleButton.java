/*
 * Custom selectable view that draws a two-state toggle drawable across its whole area and an
 * optional dot drawable near its right edge, both switched between selected and unselected states
 * by isSelected. onSizeChanged computes the bounds that onDraw reuses. The dot is tinted with
 * selectColor through a multiplying color filter only while selected, and each setter that can
 * change the tint reapplies it so the filter stays in step with the selection.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.eliferun.music.R;

import util.DensityUtils;
import res.DrawableUtils;

public class EqualizerToggleButton extends SelectBox {
    private Rect dotBounds;
    private int dotGap;
    private int dotSize;
    private int selectColor;
    private Drawable toggleDotDrawable;
    private Drawable toggleDrawable;
    private Rect toggleBounds;

    public EqualizerToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // -1 marks no select color, and setSelected and setToggleDotDrawable skip tinting while it
        // holds; the resource color replaces it a few lines later.
        this.selectColor = -1;
        this.toggleBounds = new Rect();
        this.dotBounds = new Rect();
        this.selectColor = getResources().getColor(R.color.color_theme);
        this.toggleDrawable = DrawableUtils.createSelectedDrawable(getContext(), new int[]{R.drawable.equalizer_toggle_off, R.drawable.equalizer_toggle_on});
        this.dotSize = DensityUtils.dp2px(context, 12.0f);
        this.dotGap = DensityUtils.dp2px(context, 4.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only these two drawables and does not call super.onDraw; setting the state on
        // every pass keeps each drawable matched to the current selection.
        if (this.toggleDrawable != null) {
            this.toggleDrawable.setBounds(this.toggleBounds);
            this.toggleDrawable.setState(isSelected() ? DrawableUtils.STATE_SELECTED : DrawableUtils.STATE_NONE);
            this.toggleDrawable.draw(canvas);
        }
        if (this.toggleDotDrawable != null) {
            this.toggleDotDrawable.setBounds(this.dotBounds);
            this.toggleDotDrawable.setState(isSelected() ? DrawableUtils.STATE_SELECTED : DrawableUtils.STATE_NONE);
            this.toggleDotDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The toggle fills the view. For the dot's vertical centering: with h = 60 and a 24px dot,
        // the top is (60 - 24) / 2 = 18.
        this.toggleBounds.set(0, 0, w, h);
        // With 12dp and 4dp at density 2, the dot is 24px square and ends 8px inside the right
        // edge.
        this.dotBounds.set(0, 0, this.dotSize, this.dotSize);
        // Dot sits inside the right end of the toggle, vertically centered
        this.dotBounds.offsetTo(this.toggleBounds.right - this.dotGap - this.dotSize, (h - this.dotBounds.height()) / 2);
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        if (this.toggleDotDrawable != null) {
            this.toggleDotDrawable.setColorFilter(isSelected() ? new LightingColorFilter(selectColor, 1) : null);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The filter is set before super.setSelected, whose invalidate then redraws the dot with
        // the new tint.
        if (!(this.toggleDotDrawable == null || this.selectColor == -1)) {
            this.toggleDotDrawable.setColorFilter(selected ? new LightingColorFilter(this.selectColor, 1) : null);
        }
        super.setSelected(selected);
    }

    public void setToggleDotDrawable(Drawable drawable) {
        this.toggleDotDrawable = drawable;
        if (!(drawable == null || this.selectColor == -1)) {
            drawable.setColorFilter(isSelected() ? new LightingColorFilter(this.selectColor, 1) : null);
        }
        // postInvalidate lets these setters be called off the UI thread.
        postInvalidate();
    }

    public void setToggleDrawable(Drawable drawable) {
        this.toggleDrawable = drawable;
        postInvalidate();
    }
}
