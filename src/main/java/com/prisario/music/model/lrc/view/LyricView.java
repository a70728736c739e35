package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.lyric.LyricRequest;
import lyric.LyricInfo;
import lyric.LyricLine;
import r6.LyricQueue;
import u5.LyricResult;
import w6.LyricHint;

/**
 * Shows a lyric in step with playback. Timed lines (state 0) scroll so that the line playing
 * sits in the middle in the current colour; text without time tags (state 5) is shown whole
 * under its hint and scrolls by hand, or with the playback position while auto scroll is on;
 * without lines only the hint shows, centred, and a tap goes to the hint's listener. The line
 * playing is also the content description, for accessibility.
 */
public class LyricView extends View {

    /** Told whenever the lyric shown changes; info is null while a new one loads. */
    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LyricInfo info);
    }

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final int touchSlop;
    private StaticLayout hintLayout;
    private OnLyricTextChangeListener textChangeListener;
    private LyricRequest request;
    private int requestVersion;
    private LyricResult result;
    private LyricHint hint;
    private int normalColor = 0x99FFFFFF;
    private int currentColor = 0xFFFFFFFF;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float lineSpacing;
    private int timeOffset;
    private long time;
    private int currentIndex = -1;
    private boolean autoScroll;
    /**
     * For timed lines, this is the y placed at the view's middle. Otherwise it is how far the
     * content has scrolled up.
     */
    private float offsetY;
    private ValueAnimator animator;
    private float downY;
    private float downOffset;
    private boolean dragged;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTextSize(16);
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        // Spacing is 0.8 of the text size: 16 sp at scale 2 is 32 px, with 25.6 px between lines.
        lineSpacing = paint.getTextSize() * 0.8f;
        rebuild();
    }

    /** Colour of the line playing and of highlighted hints. */
    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    /** 0 start, 1 centre, 2 end. */
    public void setTextAlign(int align) {
        alignment = align == 0 ? Layout.Alignment.ALIGN_NORMAL
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        rebuild();
    }

    /** 0 normal, 1 bold. */
    public void setTextTypeface(int typeface) {
        paint.setTypeface(typeface == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        rebuild();
    }

    /** Milliseconds the lyric runs ahead of playback (negative: behind). */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        updatePosition(true);
    }

    /** Playback position in milliseconds. */
    public void setCurrentTime(int millis) {
        time = millis;
        updatePosition(true);
    }

    /** Only while on, text without time tags follows the playback position. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        updatePosition(true);
    }

    public LyricRequest getRequest() {
        return request;
    }

    /** Starts showing the request: the old lyric goes until setLyric brings the new one. */
    public void setRequest(LyricRequest request) {
        this.request = request;
        // The version is kept so isStale can tell when this lyric is written again.
        requestVersion = LyricQueue.getInstance().getVersion(request);
        // This clears the lines and hint at once and tells the listener null.
        show(null, null);
    }

    /** True when the lyric of the request shown was written again since it was loaded. */
    public boolean isStale() {
        return request != null && requestVersion != LyricQueue.getInstance().getVersion(request);
    }

    public void setLyric(LyricResult result, LyricHint hint) {
        show(result, hint);
    }

    /** True while lines (timed or not) are shown. */
    public boolean hasLyric() {
        return result != null && result.hasLines();
    }

    private boolean isTimed() {
        return hasLyric() && result.getState() == 0;
    }

    private void show(LyricResult result, LyricHint hint) {
        this.result = result;
        this.hint = hint;
        // A new lyric starts with no line playing and no scroll. rebuild then centres the current
        // line.
        currentIndex = -1;
        offsetY = 0;
        rebuild();
        if (textChangeListener != null) {
            textChangeListener.onLyricTextChanged(result);
        }
    }

    private void rebuild() {
        layouts.clear();
        hintLayout = null;
        // Before layout the width is 0 and no layouts are made. onSizeChanged rebuilds them.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            if (hasLyric()) {
                for (LyricLine line : result.getLines()) {
                    layouts.add(createLayout(line.getText(), width));
                }
            }
            // An empty hint gets no layout, so it is neither drawn nor counted in the height.
            if (hint != null && hint.getText() != null && hint.getText().length() > 0) {
                hintLayout = createLayout(hint.getText(), width);
            }
        }
        // There is no animation after a rebuild: line heights may have changed, so the line is
        // re-centred at once.
        updatePosition(false);
        invalidate();
    }

    private StaticLayout createLayout(CharSequence text, int width) {
        return new StaticLayout(text == null ? "" : text, paint, width, alignment, 1f, 0f, false);
    }

    /** The top of each line from the top of the first one. */
    private float lineTop(int index) {
        float top = 0;
        for (int i = 0; i < index; i++) {
            top += layouts.get(i).getHeight() + lineSpacing;
        }
        return top;
    }

    private float contentHeight() {
        float height = hintLayout == null ? 0 : hintLayout.getHeight() + lineSpacing;
        return height + lineTop(layouts.size());
    }

    private void updatePosition(boolean animate) {
        if (isTimed()) {
            // The offset moves the lookup time: time 10000 with offset 500 looks up 10500.
            int index = result.findIndex(time + timeOffset);
            boolean changed = index != currentIndex;
            currentIndex = index;
            String text = index < 0 ? null : result.getLines().get(index).getText();
            setContentDescription(text);
            // An animated update for the same line does nothing, so each progress tick doesn't
            // restart the scroll.
            if (layouts.isEmpty() || (!changed && animate)) {
                return;
            }
            // Before the first line the index is negative. Nothing is highlighted, but the first
            // line is centred.
            int line = Math.max(index, 0);
            float target = lineTop(line) + layouts.get(line).getHeight() / 2f;
            // The earlier animation is cancelled so that two never fight over offsetY.
            if (animator != null) {
                animator.cancel();
            }
            if (animate) {
                animator = ValueAnimator.ofFloat(offsetY, target).setDuration(300);
                animator.addUpdateListener(a -> {
                    offsetY = (float) a.getAnimatedValue();
                    invalidate();
                });
                animator.start();
            } else {
                offsetY = target;
                invalidate();
            }
        } else if (hasLyric()) {
            setContentDescription(null);
            int duration = AudioController.getInstance().getCurrentMusic().getDuration();
            if (autoScroll && duration > 0) {
                // The scroll runs in proportion to playback: halfway through a track, with 1000 px
                // to scroll, gives 500.
                offsetY = clampScroll(maxScroll() * (time + timeOffset) / duration);
                invalidate();
            }
        } else {
            setContentDescription(hint == null ? null : hint.getText());
        }
    }

    private float maxScroll() {
        // This is how far the content reaches past the padded height. It is 0 when everything
        // fits.
        return Math.max(0, contentHeight() - getHeight() + getPaddingTop() + getPaddingBottom());
    }

    private float clampScroll(float value) {
        return Math.max(0, Math.min(maxScroll(), value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (isTimed()) {
            // This shifts the content so that offsetY sits in the middle of the padded height.
            canvas.translate(0, height / 2f - offsetY);
            for (int i = 0; i < layouts.size(); i++) {
                paint.setColor(i == currentIndex ? currentColor : normalColor);
                layouts.get(i).draw(canvas);
                canvas.translate(0, layouts.get(i).getHeight() + lineSpacing);
            }
        } else if (hasLyric()) {
            // Untimed text starts from the top, with the hint above the lines.
            canvas.translate(0, -offsetY);
            if (hintLayout != null) {
                drawHint(canvas);
                canvas.translate(0, hintLayout.getHeight() + lineSpacing);
            }
            paint.setColor(normalColor);
            for (StaticLayout layout : layouts) {
                layout.draw(canvas);
                canvas.translate(0, layout.getHeight() + lineSpacing);
            }
        } else if (hintLayout != null) {
            // When only the hint shows, it is centred vertically.
            canvas.translate(0, (height - hintLayout.getHeight()) / 2f);
            drawHint(canvas);
        }
        canvas.restore();
    }

    private void drawHint(Canvas canvas) {
        paint.setColor(hint.isHighlight() ? currentColor : normalColor);
        hintLayout.draw(canvas);
    }

    /**
     * Text without time tags scrolls with a drag; a tap goes to the hint's listener when only a
     * hint shows, else to the view's own click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = offsetY;
                dragged = false;
                // Down is always taken, so the view receives the moves and the up that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Only untimed text scrolls. Movement within the touch slop stays a tap. Once
                // dragging, it stays dragging until the next down.
                if (hasLyric() && !isTimed() && (dragged || Math.abs(dy) > touchSlop)) {
                    dragged = true;
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    offsetY = clampScroll(downOffset - dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag never counts as a tap.
                if (!dragged) {
                    if (!hasLyric() && hint != null && hint.getOnClickListener() != null) {
                        hint.getOnClickListener().onClick(this);
                    } else {
                        performClick();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
