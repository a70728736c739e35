/*
 * Draws a small filled dot, a short vertical line and arcCount concentric 30-degree arcs, all
 * centred in the largest square that fits the view. computeArcs derives the bounds, the dot offset
 * and each arc's start angle from the view size. It runs on every size change and on stop(), and
 * onDraw only reads its results. start() queues message 0 on a ProgressHandler built with this
 * view, and stop() removes that message and restores the initial pose.
 */
package com.prisario.music.model.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.eliferun.music.R;

public class WhorlProgressView extends View {
	private int strokeWidth = 10;
	int arcCount = 3;
	/**
	 * Computed once from the initial values, 3 * 10 = 30 px; startAngles is likewise sized by the
	 * initial arcCount.
	 */
	private int arcSpacing = arcCount * strokeWidth;
	private float sweepAngle = 30;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF baseBounds;
	private RectF arcBounds;
	float[] startAngles = new float[arcCount];
	float fastSpeed = 0.36f;
	float slowSpeed = 0.12f;
	private float offsetX;
	private float offsetY;
	int frameDelay = 30;
	Handler handler = new ProgressHandler(this);

	public WhorlProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.color_theme));
		this.arcBounds = new RectF();
		this.baseBounds = new RectF();
	}

	/**
	 * Every arc gets a start angle that puts its starting point at the same x as the first arc's
	 * start, centreX + offsetX. Example for a 400x400 view: the bounds inset to 10..390, radius
	 * 190, and the angle 360 - 280 = 80 degrees gives offsetX = 190 * cos 80 ≈ 33 and offsetY ≈
	 * 187. Arc 1 has radius 190 - 30 = 160, so its angle is 180 + acos(-33/160) ≈ 282; arc 2 has
	 * radius 130 and gets ≈ 285. The view has to be large enough that each inner radius stays
	 * above offsetX, keeping the acos argument within -1..1.
	 */
	private void computeArcs(int w, int h) {
		int diameter = Math.min(w, h);
		baseBounds.set((w - diameter) / 2, (h - diameter) / 2,
				(w + diameter) / 2, (h + diameter) / 2);
		baseBounds.inset(strokeWidth, strokeWidth);
		startAngles[0] = 280;
		float baseOffset = baseBounds.width() / 2;
		offsetX = (float) (baseOffset * Math.cos(Math
				.toRadians(360 - startAngles[0])));
		offsetY = (float) (baseOffset * Math.sin(Math
				.toRadians(360 - startAngles[0])));
		for (int index = 1; index < arcCount; index++) {
			startAngles[index] = 180 + (float) (Math.toDegrees(Math
					.acos((-offsetX) / (baseOffset - index * arcSpacing))));
		}
	}
	
	public final void reset() {
		stop();
	}

	public final void start() {
		// The check keeps at most one message 0 queued, so repeated start calls do not run the
		// loop twice.
		if (!handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}

	public final void stop() {
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		// Recomputing puts startAngles back at their initial values. Invalidating then redraws the
		// view still.
		computeArcs(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bounds are copied fresh on each draw because the loop below insets arcBounds in place.
		arcBounds.set(baseBounds);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), offsetX
				+ strokeWidth / 2, paint);

		paint.setStyle(Paint.Style.STROKE);
		// The line runs from just above the first arc's start point down to the centre. It sits at
		// centreX + offsetX, the x where every arc begins.
		canvas.drawLine(arcBounds.centerX() + offsetX, arcBounds.centerY()
				- offsetY - strokeWidth / 2, arcBounds.centerX() + offsetX,
				arcBounds.centerY(), paint);

		for (int index = 0; index < arcCount; index++) {
			canvas.drawArc(arcBounds, startAngles[index], sweepAngle, false,
					paint);
			// Each inset moves the next arc 30 px inward, matching the radius that computeArcs
			// used for it.
			arcBounds.inset(arcSpacing, arcSpacing);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computeArcs(w, h);
	}
}
