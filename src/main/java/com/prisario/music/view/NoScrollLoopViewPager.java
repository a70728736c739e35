package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.viewpager.LoopViewPager;

import pager.PagerAdapterHelper;

/**
 * Looping pager whose paging can be switched off (while a download runs). A drag becomes a page
 * swipe only when its sideways distance is at least the ratio times its vertical one.
 */
public class NoScrollLoopViewPager extends LoopViewPager {
    private boolean noScroll;
    private float directionRatio;
    private float downX;
    private float downY;

    public NoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setScrollODirectionRatio(float ratio) {
        this.directionRatio = ratio;
    }

    /**
     * Sets the helper that transforms the pages while they scroll.
     */
    public void setAdapterWithHelper(boolean reverseDrawingOrder, PagerAdapterHelper helper, int pageLayerType) {
        setPageTransformer(reverseDrawingOrder, helper, pageLayerType);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false so a disabled pager never takes a gesture from its pages.
        if (noScroll) {
            return false;
        }
        // The down point is stored before the pager decides, so every later event of the gesture
        // is compared with it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        boolean intercept = super.onInterceptTouchEvent(ev);
        // With the default ratio of 0, any drag the pager intercepts counts. With ratio 2, a drag
        // 20px down must go at least 40px sideways.
        return intercept && Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY) * directionRatio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
