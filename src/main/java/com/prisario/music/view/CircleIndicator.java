/*
 * Shows the current ViewPager page as a horizontal row of child views, acting as the pager's
 * page-change listener. When a page is selected, the previously selected child gets the unselected
 * background and animator, the new child gets the selected ones, and the position is remembered
 * for the next change. Sizes, animators and drawables come from XML attributes with density-based
 * or resource defaults. Every pager callback is also forwarded to an optional second listener.
 */
package com.prisario.music.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eliferun.music.R;
import com.prisario.music.StyleableIds;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
  /**
   * A value of -1 after attribute loading means "not given" and is replaced by the default
   * spacing.
   */
  private int indicatorWidth;
  private int indicatorHeight;
  private int indicatorSpacing;
  private int inAnimRes = R.anim.scale_with_alpha;
  private int selectedAnimRes = -1;
  private int selectedDrawable = R.drawable.white_radius;
  private int unselectedDrawable = R.drawable.white_radius;
  private Animator selectedAnimator;
  private Animator unselectedAnimator;
  /**
   * Child index of the dot last marked selected; it starts at 0, so the first selection animates
   * child 0 as deselected.
   */
  private int currentPosition = 0;
  private ViewPager.OnPageChangeListener pageListener;

  public CircleIndicator(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setOrientation(0);
    setGravity(17);
    if (paramAttributeSet != null)
    {
      TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, StyleableIds.CircleIndicator);
      this.indicatorWidth = localTypedArray.getDimensionPixelSize(0, -1);
      this.indicatorHeight = localTypedArray.getDimensionPixelSize(1, -1);
      this.indicatorSpacing = localTypedArray.getDimensionPixelSize(2, -1);
      this.inAnimRes = localTypedArray.getResourceId(3, R.anim.scale_with_alpha);
      this.selectedAnimRes = localTypedArray.getResourceId(4, -1);
      this.selectedDrawable = localTypedArray.getResourceId(5, R.drawable.music_play_indicator_unselected);
      this.unselectedDrawable = localTypedArray.getResourceId(6, R.drawable.music_play_indicator_unselected);
      localTypedArray.recycle();
    }
    this.indicatorWidth = (this.indicatorWidth == -1 ? getDefaultSpacing() : this.indicatorWidth);
    this.indicatorHeight = (this.indicatorHeight == -1 ? getDefaultSpacing() : this.indicatorHeight);
    this.indicatorSpacing = (this.indicatorSpacing == -1 ? getDefaultSpacing() : this.indicatorSpacing);
    // Both animators are inflated once and reused for every page change, being retargeted to
    // whichever child is involved.
    this.selectedAnimator = AnimatorInflater.loadAnimator(paramContext, this.inAnimRes);
    if (this.selectedAnimRes == -1)
    {
      // no separate animator given: play the same one reversed
      this.unselectedAnimator = AnimatorInflater.loadAnimator(paramContext, this.inAnimRes);
      this.unselectedAnimator.setInterpolator(new IndicatorInterpolator(this, (byte)0));
      return;
    }
    this.unselectedAnimator = AnimatorInflater.loadAnimator(paramContext, this.selectedAnimRes);
  }

  /**
   * Converts 5 dp to pixels, rounding to nearest: density 3.0 gives 15.5, truncated to 15; density
   * 1.5 gives 8.
   */
  private int getDefaultSpacing() {
	  return (int)(getResources().getDisplayMetrics().density * 5.0F + 0.5F);
  }

  @Override
  public final void onPageSelected(int paramInt) {
    if (this.pageListener != null)
      this.pageListener.onPageSelected(paramInt);
    // Ending any running animation first jumps it to its final state, so a quick second page
    // change does not leave the previous dot half-animated before the animator is retargeted.
    if (this.unselectedAnimator.isRunning())
      this.unselectedAnimator.end();
    if (this.selectedAnimator.isRunning())
      this.selectedAnimator.end();
    // Both indices must name existing children, since getChildAt returns null for any index
    // outside the child list.
    View localView1 = getChildAt(this.currentPosition);
    localView1.setBackgroundResource(this.unselectedDrawable);
    this.unselectedAnimator.setTarget(localView1);
    this.unselectedAnimator.start();
    View localView2 = getChildAt(paramInt);
    localView2.setBackgroundResource(this.selectedDrawable);
    this.selectedAnimator.setTarget(localView2);
    this.selectedAnimator.start();
    this.currentPosition = paramInt;
  }

  @Override
  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    if (this.pageListener != null)
      this.pageListener.onPageScrolled(paramInt1, paramFloat, paramInt2);
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt) {
    if (this.pageListener != null)
      this.pageListener.onPageScrollStateChanged(paramInt);
  }
}
