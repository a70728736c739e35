/*
 * Draws a two-segment selector by hand: the view is split into a left and a right half, each with
 * its own background drawable and a centred label. selectedTab is 0 for the left half and 1 for
 * the right. onMeasure makes sure each half can hold the wider label. onSizeChanged computes the
 * half bounds and the text baseline that onDraw uses. A tap selects a half only when the press and
 * the release both fall in that half.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.eliferun.music.R;

public class TwoTabView extends View {
	/**
	 * The selected tab's background gets state_selected, and the other tab's background gets
	 * state_empty.
	 */
	private int[] enabledState = { android.R.attr.state_selected };
	private int[] disabledState = { android.R.attr.state_empty };
	private String leftText;
	private String rightText;
	private Drawable leftBackground;
	private Drawable rightBackground;
	private int selectedTextColor;
	private int textColor;
	private int selectedTab = 0;
	private Paint textPaint;
	private Rect leftBounds;
	private Rect rightBounds;
	private float textBaseline;
	private int pressedTab;
	/**
	 * 17 dip converted to pixels. It sets the label size and also the minimum content height in
	 * onMeasure.
	 */
	private int textSize = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 17, getResources()
					.getDisplayMetrics());

	public TwoTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		leftBounds = new Rect();
		rightBounds = new Rect();
		leftText = getResources().getString(R.string.equalizer_setting);
		rightText = getResources().getString(R.string.effect_setting);
		leftBackground = getResources().getDrawable(
				R.drawable.two_tab_view_left_bg);
		rightBackground = getResources().getDrawable(
				R.drawable.two_tab_view_right_bg);
		selectedTextColor = Color.WHITE;
		textColor = getResources().getColor(R.color.color_theme);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		leftBackground.setState(selectedTab == 0 ? enabledState : disabledState);
		leftBackground.setBounds(leftBounds);
		leftBackground.draw(canvas);
		textPaint.setColor(selectedTab == 0 ? selectedTextColor : textColor);
		canvas.drawText(leftText, leftBounds.centerX(), textBaseline, textPaint);

		rightBackground.setState(selectedTab == 1 ? enabledState
				: disabledState);
		rightBackground.setBounds(rightBounds);
		rightBackground.draw(canvas);
		textPaint.setColor(selectedTab == 1 ? selectedTextColor : textColor);
		canvas.drawText(rightText, rightBounds.centerX(), textBaseline,
				textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		// The cast truncates the wider label before doubling, so each half holds the widest label.
		// Example: labels 80.6 and 60 px with 8 px padding on each side give 80 * 2 + 16 = 176.
		int maxWidth = (int) Math.max(textPaint.measureText(leftText),
				textPaint.measureText(rightText))
				* 2 + getPaddingLeft() + getPaddingRight();
		int width = Math.max(maxWidth, getMeasuredWidth());

		int maxHeight = textSize + getPaddingTop() + getPaddingBottom();
		int height = Math.max(maxHeight, getMeasuredHeight());
		// Both sizes are passed as EXACTLY and are never below the parent's spec size, so the
		// label minimum can make the view larger than the parent offered.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With an odd width the right half gets the extra pixel: w = 201 gives 0..100 and
		// 100..201.
		leftBounds.set(0, 0, w / 2, h);
		rightBounds.set(w / 2, 0, w, h);

		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Places the text vertically in the bar. With h = 50, top -20, bottom 5 and descent 4, the
		// baseline is 25 - 4 + 12.5 = 33.5. The h / 2 term uses integer division.
		textBaseline = h / 2 - metrics.descent + (metrics.bottom - metrics.top)
				/ 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (leftBounds.contains((int) event.getX(), (int) event.getY())) {
				pressedTab = 0;
			} else {
				// A press anywhere outside the left half, even outside the view, counts as the
				// right tab.
				pressedTab = 1;
			}
			break;
		case MotionEvent.ACTION_UP:
			Rect bounds = pressedTab == 0 ? leftBounds : rightBounds;
			// The release has to land in the same half as the press, so sliding from one half to
			// the other selects nothing.
			if (bounds.contains((int) event.getX(), (int) event.getY())
					&& selectedTab != pressedTab) {
				selectedTab = pressedTab;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps ACTION_UP coming here after the DOWN.
		return true;
	}
}
