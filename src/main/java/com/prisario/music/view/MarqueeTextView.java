package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways when it is too long, without needing focus; with
 * horizontal scrolling off it ends with an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        // A repeat limit of -1 keeps the marquee scrolling for as long as the text is shown.
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        horizontalScrollable = scrollable;
        // With scrolling off, isFocused falls back to the real focus, so only a focused view would
        // still run a marquee.
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /** The marquee runs only on a focused view, so a scrollable one reports focus. */
    @Override
    public boolean isFocused() {
        return horizontalScrollable || super.isFocused();
    }
}
