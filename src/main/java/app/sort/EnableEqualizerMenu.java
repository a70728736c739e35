/*
 * Shows a non-focusable popup on a rounded background in the caller's colour, as a dropdown 8dp
 * below an anchor view. The showAbove flag picks one side effect before showing. When it is set
 * and the anchor's top lies above the screen, the nearest ancestor that can still scroll down is
 * scrolled to its origin. When it is clear, a ShowEqualizerEvent is dispatched through
 * AudioController.
 */
package app.sort;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import app.event.ShowEqualizerEvent;
import app.popup.BasePopupWindow;
import app.util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableFactory;

public class EnableEqualizerMenu extends BasePopupWindow {
    private final int color;
    private final boolean showAbove;

    public EnableEqualizerMenu(BaseActivity activity, int color, boolean showAbove) {
        super(activity, true);
        this.color = color;
        this.showAbove = showAbove;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackground() {
        // The corner radius is 4dp converted to pixels for the current density, and the fill is
        // the colour given to the constructor.
        return DrawableFactory.createRoundedDrawable(DensityUtils.dpToPx(context, 4.0F), this.color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isFocusable() {
        // The popup does not take focus but accepts outside touches.
        return false;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    protected void showPopup(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        if (showAbove) {
            // Anchor is off screen: scroll the nearest vertically scrollable ancestor back to the top
            if (location[1] < 0) {
                View view = anchorView;
                // The walk ends at the first View parent that can scroll down, or as soon as a
                // parent is not a View.
                do {
                    ViewParent parent = view.getParent();
                    if (!(parent instanceof View)) {
                        break;
                    }
                    view = (View) parent;
                    if (view.canScrollVertically(1)) {
                        view.scrollTo(0, 0);
                        break;
                    }
                } while (true);
            }
        } else {
            AudioController.getInstance().dispatchEvent(new ShowEqualizerEvent());
        }
        // In RTL layouts the popup is shifted left by the anchor's width, so it lines up with the
        // anchor's other edge.
        popupWindow.showAsDropDown(anchorView, ActivityLauncher.isRtl(context) ? -anchorView.getWidth() : 0, DensityUtils.dpToPx(context, 8.0F));
    }
}
