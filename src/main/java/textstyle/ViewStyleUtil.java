/*
 * Each setter changes one paint flag bit through setPaintFlag and leaves the view's other flags
 * untouched.
 */
package textstyle;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Turns paint decorations of a text on and off.
 */
public class ViewStyleUtil {

    public static void setStrikeThrough(TextView view, boolean enabled) {
        setPaintFlag(view, Paint.STRIKE_THRU_TEXT_FLAG, enabled);
    }

    public static void setUnderline(TextView view, boolean enabled) {
        setPaintFlag(view, Paint.UNDERLINE_TEXT_FLAG, enabled);
    }

    private static void setPaintFlag(TextView view, int flag, boolean enabled) {
        int flags = view.getPaintFlags();
        // OR sets the bit and AND with its complement clears it, so repeating a call changes
        // nothing.
        view.setPaintFlags(enabled ? flags | flag : flags & ~flag);
    }
}
