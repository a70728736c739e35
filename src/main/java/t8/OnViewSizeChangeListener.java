package t8;

import android.view.View;

/**
 * Told the new size of a view each time it changes.
 */
public interface OnViewSizeChangeListener {
    /**
     * Called with the view that changed, so one listener can serve several views.
     */
    void onViewSizeChanged(View view, int width, int height);
}
