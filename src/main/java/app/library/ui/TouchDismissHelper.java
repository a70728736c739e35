/*
 * Watches raw touch events and opens an EnableEqualizerMenu on the target SelectBox when the user
 * taps inside a registered view while that box is unselected. ACTION_DOWN records the screen
 * position and starts tracking only if the press is inside a registered view and outside the
 * toolbar. ACTION_UP opens the menu if the finger moved no farther than the touch slop.
 * onTouchEvent always returns false, so events still reach their normal handlers. Nothing happens
 * until setTarget has supplied a box.
 */
package app.library.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import app.sort.EnableEqualizerMenu;

import theme.ThemeManager;

public class TouchDismissHelper {
    private final BaseActivity activity;
    private boolean enabled = true;
    private int position;
    private boolean showAnimation = true;
    private SelectBox target;
    private final List touchableViews;
    private View toolbar;
    /**
     * Density-scaled slop in pixels from ViewConfiguration, used as the tap distance limit.
     */
    private final float touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;

    public TouchDismissHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.touchableViews = new ArrayList();
        this.touchSlop = ViewConfiguration.get(baseActivity).getScaledTouchSlop();
    }

    /**
     * Screen coordinates from getLocationOnScreen are compared with raw event coordinates, with
     * edges included. A 50 by 40 view at (100, 200) contains x from 100 to 150 and y from 200 to
     * 240.
     */
    private boolean isInsideAnyView(float x, float y) {
        int[] location = new int[2];
        for (View view : (List<View>) this.touchableViews) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = view.getWidth() + left;
            int top = location[1];
            int bottom = view.getHeight() + top;
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideToolbar(float x, float y) {
        View view = this.toolbar;
        // With no toolbar field set, the activity's toolbar view is looked up again on each call.
        if (view == null && this.activity != null) {
            view = this.activity.findViewById(R.id.toolbar);
        }
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = view.getWidth() + left;
            int top = location[1];
            int bottom = view.getHeight() + top;
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public void addTouchableViews(View... views) {
        for (View view : views) {
            this.touchableViews.add(view);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.enabled) {
            SelectBox selectBox = this.target;
            if (selectBox != null) {
                // A selected target ends handling at once, without updating the recorded down
                // position or tracking state.
                if (selectBox.isSelected()) {
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.downX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    this.downY = rawY;
                    // A press on the toolbar is never tracked, even where it overlaps a registered
                    // view.
                    if (isInsideToolbar(this.downX, rawY)) {
                        this.tracking = false;
                    } else {
                        this.tracking = isInsideAnyView(this.downX, this.downY);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.tracking) {
                    float dx = motionEvent.getRawX() - this.downX;
                    float dy = motionEvent.getRawY() - this.downY;
                    // Movement is measured as straight-line distance. dx 3 and dy 4 give 5, which
                    // counts as a tap when the slop is at least 5.
                    if (((float) Math.sqrt((dy * dy) + (dx * dx))) <= this.touchSlop) {
                        int menuPosition = this.position;
                        // A position of 0 is replaced by the current theme colour before being
                        // passed to the menu.
                        if (menuPosition == 0) {
                            menuPosition = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
                        }
                        new EnableEqualizerMenu(this.activity, menuPosition, this.showAnimation).show(this.target);
                    }
                }
            }
        }
        return false;
    }

    public void setTarget(SelectBox selectBox) {
        this.target = selectBox;
    }
}
