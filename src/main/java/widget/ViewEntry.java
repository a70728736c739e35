package widget;

import android.view.View;

/**
 * One view registered with a {@link ViewCollector}.
 */
public class ViewEntry {
    /**
     * Final: an entry names one view for its whole life.
     */
    public final View view;

    public ViewEntry(View view) {
        this.view = view;
    }
}
