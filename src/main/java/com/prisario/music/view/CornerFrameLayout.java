/*
 * Clips the children of this FrameLayout to a rounded rectangle that fills the view. The radii
 * come from XML, either one uniform value or four per-corner values, or from setRadiusArray.
 * onSizeChanged rebuilds clipPath from cornerRadii and the current size, and dispatchDraw clips
 * the children to that path.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.music.MusicStyleable;

import java.util.Arrays;

public class CornerFrameLayout extends FrameLayout {

	private float[] cornerRadii;

	private Path clipPath;

	public CornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Eight floats, an x/y radius pair for each corner, the layout that Path.addRoundRect
		// expects.
		cornerRadii = new float[8];
		clipPath = new Path();
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					MusicStyleable.CornerFrameLayout);
			// When the uniform radius is set it wins, and the four per-corner attributes are
			// ignored.
			if (typedArray.hasValue(0)) {
				Arrays.fill(cornerRadii, typedArray.getDimension(0, 0));
			} else {
				float topLeft = typedArray.getDimension(3, 0);
				float topRight = typedArray.getDimension(4, 0);
				float bottomRight = typedArray.getDimension(2, 0);
				float bottomLeft = typedArray.getDimension(1, 0);
				cornerRadii[0] = topLeft;
				cornerRadii[1] = topLeft;
				cornerRadii[2] = topRight;
				cornerRadii[3] = topRight;
				cornerRadii[4] = bottomRight;
				cornerRadii[5] = bottomRight;
				cornerRadii[6] = bottomLeft;
				cornerRadii[7] = bottomLeft;
			}
			typedArray.recycle();
		}
		// The view is drawn through a software layer, so the path clip in dispatchDraw uses
		// software rendering.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Sets the radii as addRoundRect takes them: x/y pairs clockwise from the top-left.
	 */
	public void setRadiusArray(float[] radii) {
		cornerRadii = radii.clone();
		// Calling onSizeChanged with the current size rebuilds the path right away. Before the
		// first layout the size is 0, so the path stays empty until a real size arrives.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only the children are clipped. The view's own background is drawn before dispatchDraw
		// and is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resetting first keeps the old outline from piling up in the path.
		clipPath.reset();
		RectF rect = new RectF(0, 0, w, h);
		clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
	}
}
