/*
 * Draws lyrics that follow playback time: the current line is drawn in the larger highlight paint,
 * centred vertically, with earlier lines stacked above it and later lines below in the smaller
 * paint, fading as they move away from the centre. When the lyrics report empty, drawing falls
 * back to the plain TextView text, which is either the loading message or the "no lyrics" message.
 * Callers push lyrics through setLyrics or showLoading and the playback position through
 * setCurrentTime; both refresh currentLine and post a redraw. Text sizes and line count come from
 * XML attributes or density-based defaults, and they also fix the height the view asks for.
 */
package com.prisario.music.model.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.StyleableIds;
import com.lb.library.DensityUtil;

@SuppressLint("DrawAllocation")
public class LrcView extends TextView {
    protected LrcLyrics lyrics;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Height of visibleLineCount highlight-sized lines plus a spacing gap above, between and below
     * them; onMeasure uses it for wrap_content.
     */
    protected int contentHeight;
    protected float smallTextSize;
    protected float highlightTextSize;
    protected float lineSpacing;
    protected TextPaint normalPaint;
    protected TextPaint highlightPaint;
    protected int visibleLineCount = 3;
    /**
     * Index into lyrics as returned by findLineIndex for the last known time; -1 means no line was
     * found.
     */
    protected int currentLine = 0;
    protected CharSequence loadingText;
    protected CharSequence emptyText;
    protected boolean showingMessage = false;

    private boolean simpleEmptyHint;
    private boolean showDefaultText = true;
    private long currentTime;

    /**
     * Converts a desired vertical centre into a drawText baseline for a paint. Example: descent 5,
     * top -25, bottom 7 gives a real height of 32, so a centre of 100 yields 100 - 5 + 16 = 111.
     */
    private static float getCenteredBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        centerY -= metrics.descent;
        float realHeight = metrics.bottom - metrics.top;
        return centerY + realHeight / 2;
    }

    public LrcView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    /**
     * Without attributes (code construction), fixed sp/dp sizes and four visible lines are used
     * and the colours stay at their defaults; with attributes, each value falls back to a raw
     * pixel default when absent.
     */
    private void initFromAttributes(AttributeSet attrs) {
        int highlightColor = Color.rgb(249, 239, 124);
        int textColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.LrcView);
            smallTextSize = a.getDimension(0, 20.0f);
            highlightTextSize = a.getDimension(1, 30.0f);
            visibleLineCount = a.getInteger(5, 5);
            simpleEmptyHint = a.getBoolean(6, false);
            lineSpacing = a.getDimension(4, 10.0f);
            textColor = a.getColor(2, Color.WHITE);
            highlightColor = a.getColor(3, Color.rgb(249, 239, 124));
            a.recycle();
        } else {
            smallTextSize = DensityUtil.sp2px(getContext(), 18.0f);
            highlightTextSize = DensityUtil.sp2px(getContext(), 20.0f);
            visibleLineCount = 4;
            lineSpacing = DensityUtil.dp2px(getContext(), 6.0f);
        }
        // Example with defaults 30, 5 lines and spacing 10: 30*5 + 10*6 = 210 pixels.
        contentHeight = (int) (highlightTextSize * visibleLineCount + lineSpacing * (visibleLineCount + 1));

        normalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        normalPaint.setTextSize(smallTextSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(textColor);
        normalPaint.setTypeface(Typeface.DEFAULT);

        highlightPaint.setTextSize(highlightTextSize);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTypeface(Typeface.DEFAULT);

        lyrics = new LrcLyrics();
        // These TextView settings style the fallback message text drawn by super.onDraw when there
        // are no lyrics.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        loadingText = getResources().getString(R.string.get_lrc_from_net);
        // The simple hint is plain text; otherwise the string is turned into a span so an icon can
        // be drawn in its place.
        if (simpleEmptyHint) {
            emptyText = getContext().getResources().getString(R.string.no_lrc_1);
        } else {
            Context context = getContext();
            String content = context.getResources().getString(R.string.no_lrc_2);
            SpannableString spannable = new SpannableString(content);
            Drawable drawable = context.getResources().getDrawable(R.drawable.music_play_search);
            final int imageWidth = DensityUtil.dp2px(context, 30.0f);
            drawable.setBounds(0, 0, imageWidth, imageWidth);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // the "%s" placeholder is replaced by the search icon
            int start = content.indexOf("%s");
            int end = start + 2;
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText = spannable;
        }
    }

    /**
     * Clearing the lyrics makes onDraw take the empty branch, so the loading text set here is what
     * gets shown.
     */
    public final void showLoading() {
        showingMessage = true;
        lyrics.setLyrics(null);
        setText(loadingText);
        postInvalidate();
    }

    /**
     * Synchronized and using postInvalidate, so it may be driven from a non-UI timer thread; no
     * redraw is requested when no line matches the time.
     */
    public final synchronized void setCurrentTime(long millis) {
        currentTime = millis;
        currentLine = lyrics.findLineIndex(currentTime);
        if (currentLine != -1)
            postInvalidate();
    }

    /**
     * The empty text is set on every call, so it appears only if the new lyrics turn out empty;
     * currentLine is re-derived from the last time seen, so new lyrics line up without waiting for
     * the next tick.
     */
    public final void setLyrics(LrcLine lyrics) {
        showingMessage = false;
        this.lyrics.setLyrics(lyrics);
        currentLine = this.lyrics.findLineIndex(currentTime);
        setText(emptyText);
        postInvalidate();
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // showDefaultText lets the message text be suppressed while still skipping lyric drawing.
        if (lyrics.isEmpty()) {
            if (showDefaultText)
                super.onDraw(canvas);
            return;
        }
        TextPaint paint;
        float y;
        float currentHeight;

        // Layout of the lyrics is deferred to the first draw, when the measured width is known; it
        // uses the highlight paint.
        if (!lyrics.prepared) {
            lyrics.prepare(highlightPaint, viewWidth);
        }
        // A single lyric entry may hold several rows separated by newlines; all rows of the
        // current entry are drawn in the highlight paint as one block.
        String[] lines = lyrics.getLine(currentLine).split("\n");
        paint = highlightPaint;
        if (lines != null && lines.length != 0) {
            // Example: 2 rows, size 30, spacing 10 give a block of 70; in a 210-high view the
            // block starts at 70 and the first row's centre is at 85, the second at 125.
            currentHeight = lines.length * paint.getTextSize() + lineSpacing * (lines.length - 1);
            y = (getHeight() - currentHeight) / 2;
            y += paint.getTextSize() / 2;
            for (String line : lines) {
                canvas.drawText(line, getWidth() / 2, getCenteredBaseline(paint, y),
                        paint);
                y += paint.getTextSize() + lineSpacing;
            }
        } else {
            currentHeight = 0;
        }
        float startX = viewWidth / 2;
        float step = smallTextSize + lineSpacing;
        // Earlier rows start one spacing and half a small row above the highlighted block and move
        // upward by one step each.
        y = (viewHeight - currentHeight) / 2 - lineSpacing - smallTextSize / 2;
        int alpha = 255;
        // Every drawn row lowers alpha by 20 from 255, so the first neighbour is 235 and once
        // alpha would fall below 20 it sticks at 0. Rows whose centre would go above half a row
        // from the top are skipped, but the loops still run to the first entry.
        for (int i = currentLine - 1; i >= 0; i--) {
            lines = lyrics.getLine(i).split("\n");
            for (int j = 0; j < lines.length; j++) {
                if (y > smallTextSize / 2) {
                    if (alpha < 20)
                        alpha = 0;
                    else
                        alpha -= 20;
                    normalPaint.setAlpha(alpha);
                    canvas.drawText(
                            lines[j],
                            startX,
                            getCenteredBaseline(normalPaint,
                                    y), normalPaint);
                    y -= step;
                }
            }
        }
        alpha = 255;
        // Later rows mirror the earlier ones: they start one spacing and half a small row below
        // the block and move downward until they would pass the bottom edge.
        y = (currentHeight + viewHeight) / 2 + lineSpacing;
        y = smallTextSize / 2 + y;
        for (int i = currentLine + 1; i < lyrics.getLineCount(); i++) {
            lines = lyrics.getLine(i).split("\n");
            for (int j = 0; j < lines.length; j++) {
                if (y < viewHeight - smallTextSize / 2) {
                    if (alpha < 20)
                        alpha = 0;
                    else
                        alpha -= 20;
                    normalPaint.setAlpha(alpha);
                    canvas.drawText(
                            lines[j],
                            startX,
                            getCenteredBaseline(normalPaint,
                                    y), normalPaint);
                    y += step;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only wrap_content (AT_MOST) is replaced by an exact contentHeight; exact and unspecified
        // heights pass through unchanged.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Cached so onDraw and lyrics.prepare can use the measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        super.onSizeChanged(w, h, ow, oh);
    }

}
