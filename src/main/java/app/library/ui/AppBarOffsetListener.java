package app.library.ui;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the cover of a collapsing app bar out as the bar collapses: fully shown when expanded,
 * gone when collapsed.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Faded by alpha only, so the cover keeps its place in the layout at every offset.
     */
    private final View coverView;

    public AppBarOffsetListener(View coverView) {
        this.coverView = coverView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // The guard keeps a bar that cannot scroll fully shown instead of dividing by zero.
        // verticalOffset runs from 0 down to -range, e.g. -150 of 300 gives 0.5.
        float fraction = range == 0 ? 0f : Math.abs(verticalOffset) / (float) range;
        coverView.setAlpha(1f - fraction);
    }
}
