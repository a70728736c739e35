/*
 * Holds a clip as two millisecond markers within a SoundFile's duration. Milliseconds map to
 * pixels through a zoom shift and an offset: at zoom z the view shows duration >> z ms, starting
 * at offset. onDraw reduces each pixel column's frames to their loudest gain and draws columns
 * inside the clip in the theme colour. On finger down, onTouchEvent picks one of three modes:
 * dragging the nearer marker, scrolling, or a tap that asks the listener to seek. setSoundFile or
 * setEditorState has to run first; until then drawing and touches do nothing.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audioclip.SoundFile;
import theme.ThemeManager;

/**
 * The waveform of a sound file with the two markers of the clip. A marker is dragged with the
 * finger (kept at least the minimum range from the other); a tap elsewhere asks to seek there;
 * dragging elsewhere scrolls the zoomed waveform. Zoom doubles the shown detail, up to 16 times.
 */
public class SoundWaveView extends View {
    private static final int MAX_ZOOM = 4;
    /**
     * The smallest clip length, in ms, kept only while a marker is dragged; setClipLeft and
     * setClipRight just stop the markers from crossing.
     */
    private static final int MIN_RANGE = 100;

    public interface Listener {
        void onLeftMarkerMoved(int milliseconds);

        void onRightMarkerMoved(int milliseconds);

        void onSeekRequested(int milliseconds);
    }

    private final Paint wavePaint = new Paint();
    private final Paint clipPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint progressPaint = new Paint();
    /**
     * How close, in pixels (24 dp), a touch must be to a marker to grab it.
     */
    private final float touchRange;
    /**
     * Pixel movement up to which a touch still counts as a tap rather than a scroll.
     */
    private final int touchSlop;
    private SoundFile soundFile;
    private Listener listener;
    private int duration;
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean seek;
    /**
     * Shift applied to duration in visibleDuration, kept between 0 and MAX_ZOOM.
     */
    private int zoom;
    /**
     * First millisecond at the left edge; setOffset keeps it between 0 and duration minus the
     * visible duration.
     */
    private int offset;
    /** -1 nothing, 0 left marker, 1 right marker, 2 scrolling or a tap. */
    private int dragging = -1;
    /**
     * Finger position and offset at touch down; scrolling is measured from these, so it does not
     * drift over many move events.
     */
    private float downX;
    private int downOffset;
    /**
     * Once set, stays true until the next touch down, even if the finger returns to where it
     * started.
     */
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRange = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        wavePaint.setColor(0x80FFFFFF);
        clipPaint.setColor(themeColor);
        markerPaint.setColor(themeColor);
        markerPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeWidth(density);
    }

    public void setOnClipChangedListener(Listener listener) {
        this.listener = listener;
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /** Shows the whole file with the clip over all of it; the listener hears both markers. */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        duration = soundFile.getDuration();
        clipLeft = 0;
        clipRight = duration;
        zoom = 0;
        offset = 0;
        invalidate();
        // Both markers are reported so the listener matches the reset clip.
        if (listener != null) {
            listener.onLeftMarkerMoved(clipLeft);
            listener.onRightMarkerMoved(clipRight);
        }
    }

    /** Takes the file, markers, zoom and position of another view (after a rebuilt layout). */
    public void setEditorState(SoundWaveView other) {
        // The listener and paints are not copied, and no listener is called, so this view keeps
        // its own listener.
        soundFile = other.soundFile;
        duration = other.duration;
        clipLeft = other.clipLeft;
        clipRight = other.clipRight;
        progress = other.progress;
        seek = other.seek;
        zoom = other.zoom;
        offset = other.offset;
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    public int getMinRangeTime() {
        return MIN_RANGE;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        // Marker times converted to frame indices of the file, for cutting; 0 while there is no
        // file.
        return soundFile == null ? 0 : soundFile.msToFrame(clipLeft);
    }

    public int getEndFrame() {
        return soundFile == null ? 0 : soundFile.msToFrame(clipRight);
    }

    /** Moves the left marker, not past the right one; notify tells the listener. */
    public void setClipLeft(int milliseconds, boolean notify) {
        // Clamped to 0..clipRight, so asking for 5000 with clipRight 3000 gives 3000.
        clipLeft = Math.max(0, Math.min(milliseconds, clipRight));
        invalidate();
        if (notify && listener != null) {
            listener.onLeftMarkerMoved(clipLeft);
        }
    }

    /** Moves the right marker, not before the left one nor past the end. */
    public void setClipRight(int milliseconds) {
        clipRight = Math.min(duration, Math.max(milliseconds, clipLeft));
        invalidate();
    }

    /** The playing position; a zoomed view scrolls to keep it shown. */
    public void setProgress(int milliseconds) {
        progress = milliseconds;
        int visible = visibleDuration();
        // Example: duration 60000 at zoom 2 shows 15000 ms; progress 20000 with offset 0 lies past
        // the edge, so the offset becomes 20000 - 3750 = 16250, which puts the position a quarter
        // of the way into the view.
        if (progress < offset || progress > offset + visible) {
            setOffset(progress - visible / 4);
        }
        invalidate();
    }

    /** Whether the playing position is drawn. */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    public void zoomIn() {
        changeZoom(1);
    }

    public void zoomOut() {
        changeZoom(-1);
    }

    /** Keeps the middle of the view where it is. */
    private void changeZoom(int step) {
        // Example: duration 60000, zoom 0, offset 0 gives center 30000; after zooming in, 30000 ms
        // are visible and the offset becomes 30000 - 15000 = 15000.
        int center = offset + visibleDuration() / 2;
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom + step));
        setOffset(center - visibleDuration() / 2);
        invalidate();
    }

    private int visibleDuration() {
        // At least 1, so toX and toMs never divide by zero when the duration is zero or shorter
        // than 2^zoom.
        return Math.max(1, duration >> zoom);
    }

    private void setOffset(int ms) {
        // The max is applied last, so a file shorter than the visible span still gets offset 0.
        offset = Math.max(0, Math.min(ms, duration - visibleDuration()));
    }

    private float toX(int ms) {
        // Times outside the visible span give x values off the view, which the canvas clips.
        return (ms - offset) * (float) getWidth() / visibleDuration();
    }

    private int toMs(float x) {
        // The width is floored at 1 for a view not yet laid out, and the result is clamped to the
        // file.
        return Math.max(0, Math.min(duration, offset + (int) (x * visibleDuration() / Math.max(1, getWidth()))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null || duration <= 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            int ms = toMs(x);
            int from = soundFile.msToFrame(ms);
            // Each column spans from its own frame to the next column's frame, and always at least
            // one frame, so when zoomed past one frame per pixel every column still samples a
            // frame.
            int to = Math.max(from + 1, soundFile.msToFrame(toMs(x + 1)));
            int gain = 0;
            // The length check protects the last columns, whose span can run past the final frame.
            for (int f = from; f < to && f < gains.length; f++) {
                gain = Math.max(gain, gains[f]);
            }
            // The gain is scaled against 32767 to half the height, so 16384 reaches about half of
            // middle; the 1 px floor makes silence show as a thin line.
            float half = Math.max(1, middle * gain / 32767f);
            // A column is drawn in the clip colour when its starting millisecond lies between the
            // markers.
            canvas.drawLine(x, middle - half, x, middle + half, ms >= clipLeft && ms <= clipRight ? clipPaint : wavePaint);
        }
        canvas.drawLine(toX(clipLeft), 0, toX(clipLeft), getHeight(), markerPaint);
        canvas.drawLine(toX(clipRight), 0, toX(clipRight), getHeight(), markerPaint);
        if (seek) {
            canvas.drawLine(toX(progress), 0, toX(progress), getHeight(), progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(clipLeft));
                float toRight = Math.abs(x - toX(clipRight));
                if (Math.min(toLeft, toRight) <= touchRange) {
                    // Ties go to the left marker, so when both markers sit at the same spot the
                    // left one is dragged.
                    dragging = toLeft <= toRight ? 0 : 1;
                } else {
                    dragging = 2;
                }
                downX = x;
                downOffset = offset;
                moved = false;
                // Keeps a scrolling parent from taking over the gesture while a marker or the
                // waveform is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The |= makes movement past the slop stick, so the gesture cannot turn back into
                // a tap.
                moved |= Math.abs(x - downX) > touchSlop;
                if (dragging == 0) {
                    // Keeps the left marker at least MIN_RANGE before the right one: with
                    // clipRight 5000 and the finger at 4950 ms, clipLeft becomes 4900.
                    clipLeft = Math.max(0, Math.min(toMs(x), clipRight - MIN_RANGE));
                    if (listener != null) {
                        listener.onLeftMarkerMoved(clipLeft);
                    }
                } else if (dragging == 1) {
                    clipRight = Math.min(duration, Math.max(toMs(x), clipLeft + MIN_RANGE));
                    if (listener != null) {
                        listener.onRightMarkerMoved(clipRight);
                    }
                } else if (dragging == 2 && moved) {
                    // Scrolls against the finger, measured from the offset at touch down: dragging
                    // right by the full width moves the offset back by one visible span.
                    setOffset(downOffset - (int) ((x - downX) * visibleDuration() / Math.max(1, getWidth())));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that started away from both markers and never passed the slop
                // counts as a tap; it seeks to where the finger lifted.
                if (dragging == 2 && !moved && listener != null) {
                    listener.onSeekRequested(toMs(x));
                }
                dragging = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never seeks, but markers already dragged keep their new
                // positions.
                dragging = -1;
                return true;
            default:
                return true;
        }
    }
}
