/*
 * Draws one dot per ViewPager page in a centered horizontal row and highlights the dot for the
 * current page. Dot size, margin, drawables and animators come from XML attributes, with dp
 * defaults when they are missing. setViewPager() builds the dots and registers this view as the
 * pager's page listener, and onPageSelected() moves the highlight. Every page event is also passed
 * on to an optional listener set through setOnPageChangeListener(). Each of the two animators is
 * shared by all dots and is retargeted to whichever dot changes state.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.file.AnimatorDefaults;
import com.prisario.file.DrawableDefaults;
import com.prisario.file.IndicatorAttrs;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private int itemWidth;
    private int itemHeight;
    private int itemMargin;
    private int animatorRes;
    private int unselectedAnimatorRes;
    private Animator selectAnimator;
    private Animator unSelectedAnimator;
    private int selectedDrawableRes;
    private int unSelectedDrawableRes;
    /**
     * Index of the dot now drawn as selected; onPageSelected() repaints this one as unselected
     * before moving the highlight.
     */
    private int currentPosition;
    /**
     * Outside listener that gets every page event, because this view takes the pager's only
     * listener slot.
     */
    private ViewPager.OnPageChangeListener pageListener;

    public CircleIndicator(Context context) {
        super(context);
        this.animatorRes = AnimatorDefaults.DEFAULT_ANIMATOR;
        // -1 marks "no separate unselected animator", so init() derives one from the selected
        // animator.
        this.unselectedAnimatorRes = -1;
        this.selectedDrawableRes = DrawableDefaults.DEFAULT_DRAWABLE;
        this.unSelectedDrawableRes = DrawableDefaults.DEFAULT_DRAWABLE;
        this.currentPosition = 0;
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animatorRes = AnimatorDefaults.DEFAULT_ANIMATOR;
        this.unselectedAnimatorRes = -1;
        this.selectedDrawableRes = DrawableDefaults.DEFAULT_DRAWABLE;
        this.unSelectedDrawableRes = DrawableDefaults.DEFAULT_DRAWABLE;
        this.currentPosition = 0;
        init(context, attrs);
    }

    private int dpToPx(float dpValue) {
        // Adds 0.5 before the int cast, so it rounds to nearest; at density 2.75, 8dp gives 22.0 +
        // 0.5 = 22.5, then 22px.
        return (int) ((getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }

    private void addIndicatorView(int drawableRes, Animator animator) {
        // The animator is shared, so a run on the previous dot is ended, jumping to its final
        // state, before the animator is pointed at the new dot.
        if (animator.isRunning()) {
            animator.end();
        }
        View itemView = new View(getContext());
        itemView.setBackgroundResource(drawableRes);
        addView(itemView, itemWidth, itemHeight);
        ((LayoutParams) itemView.getLayoutParams()).leftMargin = itemMargin;
        ((LayoutParams) itemView.getLayoutParams()).rightMargin = itemMargin;
        // Margins are changed on the params object in place, so the params are set again to apply
        // them.
        itemView.setLayoutParams(itemView.getLayoutParams());
        animator.setTarget(itemView);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // With no attributes the constructor defaults stay, so both drawables are
        // DEFAULT_DRAWABLE. XML input instead falls back to separate selected and unselected
        // defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                IndicatorAttrs.STYLEABLE);
            itemWidth = a.getDimensionPixelSize(
                IndicatorAttrs.INDICATOR_WIDTH, -1);
            itemHeight = a.getDimensionPixelSize(
                IndicatorAttrs.INDICATOR_HEIGHT, -1);
            itemMargin = a.getDimensionPixelSize(
                IndicatorAttrs.INDICATOR_MARGIN, -1);
            animatorRes = a.getResourceId(IndicatorAttrs.ANIMATOR,
                AnimatorDefaults.DEFAULT_ANIMATOR);
            unselectedAnimatorRes = a.getResourceId(
                IndicatorAttrs.ANIMATOR_UNSELECTED, -1);
            selectedDrawableRes = a.getResourceId(
                IndicatorAttrs.DRAWABLE_SELECTED,
                DrawableDefaults.SELECTED_DRAWABLE);
            unSelectedDrawableRes = a
                .getResourceId(IndicatorAttrs.DRAWABLE_UNSELECTED,
                    DrawableDefaults.UNSELECTED_DRAWABLE);
            a.recycle();
        }
        // -1 means the attribute was absent: dots default to 8dp squares with 5dp on each side, so
        // neighbours are 10dp apart.
        itemWidth = itemWidth == -1 ? dpToPx(8.0f) : itemWidth;
        itemHeight = itemHeight == -1 ? dpToPx(8.0f) : itemHeight;
        itemMargin = itemMargin == -1 ? dpToPx(5.0f) : itemMargin;
        selectAnimator = AnimatorInflater.loadAnimator(context, animatorRes);
        // If no unselected animator is given, a second copy of the selected animator is inflated
        // with MyInterpolator applied, and init returns early.
        if (unselectedAnimatorRes == -1) {
            unSelectedAnimator = AnimatorInflater.loadAnimator(context,
                animatorRes);
            unSelectedAnimator.setInterpolator(new MyInterpolator(this, (byte) 0));
            return;
        }
        unSelectedAnimator = AnimatorInflater.loadAnimator(context,
            unselectedAnimatorRes);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int
        offsetPixels) {
        if (this.pageListener != null) {
            this.pageListener.onPageScrolled(position, offset,
                offsetPixels);
        }
    }

    public final void setViewPager(ViewPager
                                       viewPager) {
        this.pager = viewPager;
        // Starts at the first dot, built as selected below, so onPageSelected() can move the selection off it.
        this.currentPosition = 0;
        removeAllViews();
        int size = viewPager.getAdapter().getCount();
        if (size > 0) {
            // The first dot is built as selected; onPageSelected() then repaints the real current position and
            // the first dot.
            addIndicatorView(selectedDrawableRes, selectAnimator);
            for (int i = 1; i < size; i++) {
                addIndicatorView(unSelectedDrawableRes,
                    unSelectedAnimator);
            }
        }
        this.pager.setOnPageChangeListener(this);
        // Needs at least one dot: with an empty adapter getChildAt would return null in onPageSelected().
        if (size > 0) {
            onPageSelected(this.pager.getCurrentItem());
        }
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener
                                                  onPageChangeListener) {
        // Needs a pager to re-register this view on, so setViewPager() must be called first.
        if (this.pager == null) {
            throw new NullPointerException(
                "can not find Viewpager , setViewPager first");
        }
        this.pageListener = onPageChangeListener;
        // Registering again makes sure this view, not some other listener, is the one the pager
        // calls.
        this.pager.setOnPageChangeListener(this);
    }

    @Override
    public final void onPageSelected(int position) {
        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }
        // Both animators may still be running on earlier dots; ending them first leaves those dots
        // in their final state before retargeting.
        if (this.unSelectedAnimator.isRunning()) {
            this.unSelectedAnimator.end();
        }
        if (this.selectAnimator.isRunning()) {
            this.selectAnimator.end();
        }
        // The old dot is reset first and the new one painted after, so when position equals
        // currentPosition the dot ends up selected. Moving from 0 to 2 sets dot 0 unselected and
        // dot 2 selected, and currentPosition becomes 2.
        View unselectedChild = getChildAt(this.currentPosition);
        unselectedChild.setBackgroundResource(this.unSelectedDrawableRes);
        this.unSelectedAnimator.setTarget(unselectedChild);
        this.unSelectedAnimator.start();
        View selectedChild = getChildAt(position);
        selectedChild.setBackgroundResource(this.selectedDrawableRes);
        this.selectAnimator.setTarget(selectedChild);
        this.selectAnimator.start();
        this.currentPosition = position;
    }
}
