package pager;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pages around the middle one smaller and dimmer: at one page away a page is drawn at
 * 85% size and 60% opacity.
 */
public class PagerAdapterHelper implements ViewPager.PageTransformer {
    private static final float SIDE_SCALE = 0.85f;
    private static final float SIDE_ALPHA = 0.6f;

    public PagerAdapterHelper(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // Distance from the centre, capped at one page. At position -0.5 the scale is 0.925 and
        // alpha 0.8; beyond one page nothing shrinks further.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - SIDE_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - SIDE_ALPHA) * offset);
    }
}
