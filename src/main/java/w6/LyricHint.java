package w6;

import android.view.View;

/**
 * What a lyric view shows in place of (or above) lyric lines: a text, maybe in the highlight
 * colour, maybe reacting to a tap.
 */
public abstract class LyricHint {

    public abstract CharSequence getText();

    /**
     * Default: not highlighted, drawn in the normal colour.
     */
    public boolean isHighlight() {
        return false;
    }

    /** Called on a tap of the view while the hint shows; null when the tap is not taken. */
    public View.OnClickListener getOnClickListener() {
        // Default: taps are not taken.
        return null;
    }
}
