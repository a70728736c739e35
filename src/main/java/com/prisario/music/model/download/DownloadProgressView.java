/*
 * Draws a circular download indicator for a picture theme and hides itself when no download is
 * needed or the download has finished. It shows a ring with a download arrow, a retry-style glyph,
 * or a progress arc with a percentage. While attached to a window, it listens to Downloader and
 * reacts only to events whose id equals the theme's picture path. Those events move the view's
 * state and progress, and each setter invalidates the view so onDraw repaints. setTask reads the
 * starting state from DownloadManager, and attaching runs it again.
 */
package com.prisario.music.model.download;

import download.DownloadManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.eliferun.music.R;

import util.DensityUtils;
import util.MusicUtil;
import util.ToastUtil;

import app.theme3.PictureColorTheme;

import observer.DownloadListener;
import x4.Downloader;

import app.core.AppUtils;

public class DownloadProgressView extends View {
    private RectF arcBounds;
    /**
     * Runs only while the view is attached, because onDetachedFromWindow unregisters it; events
     * for other tasks are ignored through isCurrent.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String taskId, long received, long total) {
            if (isCurrent(taskId)) {
                setState(2);
                // Gives a 0..1 fraction, for example 300 of 1200 bytes gives 0.25, which later
                // draws a quarter arc labelled "25%".
                setProgress((float) received / total);
            }
        }

        private boolean isCurrent(String taskId) {
            // Download events are keyed by the theme's picture path, the same key setTask passes
            // to DownloadManager.
            return task != null && MusicUtil.isEqual(taskId, task.getPicturePath());
        }

        @Override
        public void onDownloadStart(String taskId) {
            if (isCurrent(taskId)) {
                setState(2);
                setProgress(0f);
            }
        }

        @Override
        public void onDownloadEnd(String taskId, int message) {
            if (isCurrent(taskId)) {
                // Code 0 ends in the finished state and hides the view; code 1 resets to the
                // download icon with a failure toast.
                if (message == 0) {
                    setState(3);
                    ToastUtil.showToast(getContext(), R.string.download_succeed);
                } else if (message == 1) {
                    setState(0);
                    ToastUtil.showToast(getContext(), R.string.download_failed);
                } else {
                    setState(0);
                    // This cast requires the view to live in an Activity context, or it throws
                    // ClassCastException.
                    AppUtils.showUpdateDialog((Activity) getContext());
                }
            }
        }
    };
    private PictureColorTheme task;
    private int defaultColor = 0xccffffff;
    private float progress = 0f;
    private int progressColor = 0xff40ff88;
    private String progressText = "0%";
    // 0: not downloaded, 1: waiting, 2: downloading, 3: finished (view hidden)
    private int state = 0;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint textPaint;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Must come after textPaint is created, since setTextSize writes to it.
        setTextSize(10);

        arcBounds = new RectF();
    }

    private void drawDownloadIcon(Canvas canvas) {
        float radius = getWidth() / 2;
        // The arrow shaft spans the middle 40% of the height: at height 100 it runs from y 30 to y
        // 70, with two 10-pixel head strokes ending at y 70.
        float linePadding = getHeight() * 0.4f;
        float endY = (getHeight() + linePadding) / 2;
        canvas.drawLine(radius, (getHeight() - linePadding) / 2, radius, endY, strokePaint);
        canvas.drawLine(radius, endY, radius - 10, endY - 10, strokePaint);
        canvas.drawLine(radius, endY, radius + 10, endY - 10, strokePaint);
    }

    private void drawProgress(Canvas canvas) {
        strokePaint.setColor(progressColor);
        // Starting at 270 degrees puts the arc's start at the top, and it sweeps clockwise by 360
        // times progress, so 0.25 covers 90 degrees.
        canvas.drawArc(arcBounds, 270, 360 * progress, false, strokePaint);
        if (progressText != null) {
            textPaint.setColor(defaultColor);
            canvas.drawText(progressText, getWidth() / 2, DensityUtils.getTextBaseline(textPaint, getHeight() / 2), textPaint);
        }
    }

    private void drawRetryIcon(Canvas canvas) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float linePadding = getHeight() * 0.25f;
        float arrowLineLength = getHeight() * 0.28f;
        canvas.drawLine(centerX, centerY, centerX, centerY - linePadding, strokePaint);
        // Save and restore confine the 115-degree rotation to the second stroke, so later drawing
        // is not rotated.
        canvas.save();
        canvas.rotate(115, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - arrowLineLength, strokePaint);
        canvas.restore();
    }

    public void setTask(PictureColorTheme task) {
        this.task = task;
        // Only a theme whose picture source is 2 is tracked; a null theme or any other source
        // hides the view.
        if (task == null || task.getPictureSource() != 2) {
            setState(3);
        } else {
            setState(DownloadManager.getDownloadState(task.getPicturePath()));
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Downloader.addListener(downloadListener);
        // Reads the state from DownloadManager again, because events sent while the listener was
        // unregistered were missed.
        setTask(task);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Downloader.removeListener(downloadListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 == state) {
            return;
        }
        // The full ring is drawn in defaultColor in every visible state, and the icons reuse that
        // color; drawProgress then switches the paint to progressColor for its arc.
        strokePaint.setColor(defaultColor);
        canvas.drawArc(arcBounds, 270, 360, false, strokePaint);
        if (0 == state) {
            drawDownloadIcon(canvas);
        } else if (1 == state) {
            drawRetryIcon(canvas);
        } else if (2 == state) {
            drawProgress(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int newWidth = width - getPaddingLeft() - getPaddingRight();
        int newHeight = height - getPaddingTop() - getPaddingBottom();

        int min = Math.min(newWidth, newHeight);
        // Uses the smaller of the padded width and height as a square centred in the full view:
        // 100x80 with 10 padding on each side gives a side of 60 and bounds (20, 10, 80, 70).
        arcBounds.set((width - min) / 2, (height - min) / 2, (width + min) / 2, (height + min) / 2);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Truncates rather than rounds, so 0.456 is labelled "45%".
        progressText = (int) (progress * 100) + "%";
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setState(int state) {
        // Repeated calls with the same state skip the visibility change and the redraw.
        if (this.state != state) {
            this.state = state;
            if (state == 3) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            invalidate();
        }
    }

    public void setTextSize(int textSize) {
        // The size is taken in sp and converted to pixels, so it follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        invalidate();
    }
}
