/*
 * A LyricHint whose text and tap listener are fixed when it is made, while the highlight flag
 * alone can change later.
 */
package w6;

import android.view.View;

/**
 * A plain text hint, optionally highlighted and clickable.
 */
public class TextHint extends LyricHint {
    private final CharSequence text;
    private final View.OnClickListener listener;
    /**
     * The only field that is not final; it starts false until setHighlight is called.
     */
    private boolean highlight;

    /**
     * With no listener, getOnClickListener returns null, so the hint does not take taps.
     */
    public TextHint(CharSequence text) {
        this(text, null);
    }

    public TextHint(CharSequence text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public boolean isHighlight() {
        return highlight;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return listener;
    }
}
