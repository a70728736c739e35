/*
 * Draws a horizontal or vertical bar for a progress value kept in 0..1: a rounded background
 * track, a rounded fill and an optional thumb drawable. XML attributes are read once in the
 * constructor. onSizeChanged sizes the thumb and the track from the view size, and updateProgress
 * turns progress into the fill rect and the thumb position. A tap on the track jumps straight to
 * that point. A press near the thumb starts a drag that moves progress by the finger's travel
 * relative to the track length.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.MusicStyleable;

public class ColorProgressBar extends View {
	private int barSize = 6;
	private boolean vertical = false;
	private float progress = 0;
	private int progressColor = Color.BLUE;
	private int backgroundColor = Color.LTGRAY;
	private boolean dragging = false;
	private Drawable thumb;

	private final int[] enabledState = { android.R.attr.state_enabled };
	/**
	 * A negative attribute in a state set means that attribute is absent, so this matches a
	 * not-enabled state.
	 */
	private final int[] disabledState = { -android.R.attr.state_enabled };
	private final int[] pressedState = { android.R.attr.state_pressed };

	private Paint paint;
	private RectF backgroundRect;
	private RectF progressRect;
	private Rect thumbBounds;
	private PointF lastTouch;

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		backgroundRect = new RectF();
		progressRect = new RectF();
		thumbBounds = new Rect();
		lastTouch = new PointF();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				MusicStyleable.ColorProgressBar);
		// A progress value from XML is clamped before any layout happens. Attributes that are not
		// set keep the field defaults above.
		progress = clamp(typedArray.getFloat(2, progress));
		barSize = typedArray.getDimensionPixelOffset(4, barSize);
		thumb = typedArray.getDrawable(5);
		progressColor = typedArray.getColor(3, progressColor);
		backgroundColor = typedArray.getColor(0, backgroundColor);
		vertical = typedArray.getBoolean(1, vertical);
		typedArray.recycle();
	}

	/**
	 * Horizontal example with the track at left 30 and width 200: progress 0.25 puts the fill's
	 * right edge at 0.25 * 200 + 30 = 80 and moves the thumb's left to 50. A 60 px thumb then has
	 * its centre at 80, right on the fill edge. In vertical mode the fill grows upward from the
	 * bottom.
	 */
	private void updateProgress(float value) {
		float progress = clamp(value);
		this.progress = progress;
		progressRect.set(backgroundRect.left,
				vertical ? backgroundRect.top
						+ (1.0f - progress) * backgroundRect.height()
						: backgroundRect.top, vertical ? backgroundRect.right
						: (progress * backgroundRect.width() + backgroundRect.left),
				backgroundRect.bottom);

		if (vertical) {
			thumbBounds.offsetTo(getPaddingLeft(),
					(int) ((1.0f - progress) * backgroundRect.height()));
		} else {
			thumbBounds.offsetTo((int) (progress * backgroundRect.width()), 0);
		}
		invalidate();
	}

	private static float clamp(float value) {
		if (value > 1) {
			value = 1;
		} else if (value < 0) {
			value = 0;
		}
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(backgroundRect, 2.0f, 2.0f, paint);
		if (progress > 0.0f) {
			paint.setColor(progressColor);
			canvas.drawRoundRect(progressRect, 2.0f, 2.0f, paint);
		}
		if (thumb != null) {
			// At zero the thumb shows the disabled look even when the view is enabled. Pressed is
			// used only while dragging.
			if (progress == 0) {
				thumb.setState(disabledState);
			} else if (dragging) {
				thumb.setState(pressedState);
			} else {
				thumb.setState(enabledState);
			}
			thumb.setBounds(thumbBounds);
			thumb.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the cross axis is forced: to the thumb's intrinsic size, or to barSize when there
		// is no thumb, unless the parent gave an exact size. The long axis is left to super.
		if (vertical) {
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(thumb != null ? thumb.getIntrinsicWidth() : barSize,
						MeasureSpec.EXACTLY);
			}
		} else {
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(thumb != null ? thumb.getIntrinsicHeight() : barSize,
						MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (thumb != null) {
			if (vertical) {
				int height = (int) ((float) thumb.getIntrinsicHeight()
						* (w - getPaddingLeft() - getPaddingRight()) / thumb
						.getIntrinsicWidth());
				thumbBounds.set(getPaddingLeft(), h - height, w - getPaddingRight(), h);
			} else {
				// The thumb keeps its aspect ratio. A 30x20 drawable in a 40 px tall bar becomes
				// 30 * 40 / 20 = 60 wide, giving bounds 0,0,60,40.
				int width = (int) ((float) thumb.getIntrinsicWidth() * h / thumb
						.getIntrinsicHeight());
				thumbBounds.set(0, 0, width, h);
			}
		} else {
			if (vertical) {
				// Without a thumb, the hit area used for dragging is a square as wide or as tall
				// as the bar.
				thumbBounds.set(0, h - w, w, h);
			} else {
				thumbBounds.set(0, 0, h, h);
			}
		}
		float left, top, right, bottom;
		if (vertical) {
			// The track is inset by half the thumb on each end so the thumb's centre can reach
			// both ends. The cross axis centres a bar barSize thick.
			left = (w - barSize) / 2.0f;
			top = thumb != null ? (thumbBounds.height() / 2.0f) : 0;
		} else {
			left = thumb != null ? (thumbBounds.width() / 2.0f) : 0;
			top = (h - barSize) / 2.0f;
		}
		right = w - left;
		bottom = h - top;
		backgroundRect.set(left, top, right , bottom);
		// The fill and thumb rects depend on the track just computed, so they are rebuilt for the
		// stored progress.
		updateProgress(progress);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			// The thumb bounds are widened by 30 px on every side to make the thumb easier to
			// grab. Empty bounds never count as a hit.
			boolean isPinch = (thumbBounds.left < thumbBounds.right && thumbBounds.top < thumbBounds.bottom)
					&& (x >= thumbBounds.left - 30)
					&& (x < thumbBounds.right + 30)
					&& (y >= thumbBounds.top - 30)
					&& (y < thumbBounds.bottom + 30);
			if (!isPinch) {
				if (vertical && event.getY() <= backgroundRect.bottom
						&& event.getY() >= backgroundRect.top) {
					// A tap jumps directly: with the track at left 30 and width 200, a tap at x =
					// 130 gives (130 - 30) / 200 = 0.5.
					progress = (backgroundRect.bottom - event.getY()) / backgroundRect.height();
				} else if (!vertical && event.getX() <= backgroundRect.right
						&& event.getX() >= backgroundRect.left) {
					progress = (event.getX() - backgroundRect.left) / backgroundRect.width();
				} else {
					// Touches past either end of the track are consumed without changing progress.
					return true;
				}
				updateProgress(progress);
				return true;
			} else {
				lastTouch.set(event.getX(), event.getY());
				dragging = true;
			}
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE: {
			if (!dragging) {
				return false;
			}
			if (vertical) {
				// Vertical moves subtract because screen y grows downward. On a 200 px track, a 20
				// px drag shifts progress by 0.1, and updateProgress clamps the field back into
				// 0..1.
				progress -= (event.getY() - lastTouch.y)
						/ backgroundRect.height();
			} else {
				progress += (event.getX() - lastTouch.x)
						/ backgroundRect.width();
			}
			updateProgress(progress);
			lastTouch.set(event.getX(), event.getY());
			return true;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default:
			// UP, CANCEL and any other action end a drag. Those events are consumed only if a drag
			// was active.
			if (dragging) {
				lastTouch.set(event.getX(), event.getY());
				dragging = false;
				invalidate();
				return true;
			}
			break;
		}
		return false;
	}
}
