/*
 * Hosts subclass content in a Material bottom sheet inside a dialog fragment. onCreateView
 * inflates a container holding a coordinator, a touch-outside view and a rounded sheet, attaches a
 * BottomSheetBehavior, and adds the view from createContentView at the bottom of the sheet, sized
 * by getSheetWidth and getSheetHeight. Outside touches and accessibility dismissal both depend on
 * isCancelable; requestDismiss slides a hideable sheet to STATE_HIDDEN first, and the sheet
 * callback then calls requestDismiss again, which now falls through to the dialog's own dismissal.
 * Rotation resizes the content and passes the behavior back to setupBehavior.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import res.LayoutIds;
import res.ViewIds;
import util.ScreenUtil;

public abstract class BottomSheetFragment<T extends BActivity> extends BaseDialogFragment<T> {
    protected BottomSheetBehavior behavior;

    protected View contentView;
    protected boolean hideOnBackPress;

    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected FrameLayout container;
    protected CornerFrameLayout sheetView;

    /**
     * Once the sheet finishes hiding, requestDismiss runs again; because the state is now
     * STATE_HIDDEN it takes the superclass branch, so the dialog closes only after the slide-out
     * ends.
     */
    protected final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                requestDismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Override
    protected View getDialogView(View root) {
        return sheetView;
    }

    /**
     * -1 is the value of MATCH_PARENT in Android layout params; these are final, so subclasses
     * size the sheet through getSheetWidth and getSheetHeight instead.
     */
    @Override
    protected final int getDialogHeight(Configuration newConfig) {
        return -1;
    }

    @Override
    protected final int getDialogWidth(Configuration newConfig) {
        return -1;
    }

    @Override
    protected final boolean useNavigationBarMask() {
        return true;
    }

    /**
     * On rotation the existing behavior is passed to setupBehavior with byConfig true, which the
     * default implementation ignores; overrides can react to the new orientation there.
     */
    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        if (behavior != null) {
            setupBehavior(behavior, landscape, true);
        }
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * All four conditions must hold: without hideOnBackPress, or if the sheet cannot hide or is
     * already hidden, the dismissal goes straight to the superclass.
     */
    @Override
    protected void requestDismiss() {
        // slide the sheet out first; the callback dismisses once it is hidden
        if (behavior != null && hideOnBackPress && behavior.isHideable() && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.requestDismiss();
        }
    }

    protected float[] getCornerRadii() {
        return null;
    }

    protected int getSheetHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getSheetWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected boolean isHideable() {
        return true;
    }

    /**
     * Runs before the superclass handler and compares with the stored landscape flag; only an
     * orientation flip resizes contentView to the new getSheetWidth and getSheetHeight.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isLandscape = ScreenUtil.isLandscape(newConfig);
        if (landscape != isLandscape) {
            // rotate config changed
            View view = contentView;
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = getSheetWidth(newConfig);
                lp.height = getSheetHeight(newConfig);
                // Setting the params again makes the view request a new layout; changing lp in
                // place alone would not.
                contentView.setLayoutParams(lp);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        container = (FrameLayout) inflater.inflate(LayoutIds.bottomSheetDialog, null);

        coordinatorLayout = container.findViewById(ViewIds.coordinator);
        coordinatorLayout.setInterceptTouchEvent(!isHideable());

        sheetView = container.findViewById(ViewIds.bottomSheet);
        behavior = BottomSheetBehavior.from(sheetView);
        // Hiding by swipe needs both the subclass to allow it and the dialog to be cancelable;
        // setCancelable keeps this in step later.
        behavior.setHideable(isHideable() && isCancelable());
        behavior.addBottomSheetCallback(bottomSheetCallback);
        // byConfig false makes the default setupBehavior open the sheet fully expanded, with a
        // peek height of Integer.MAX_VALUE and the collapsed state skipped, so it never rests half
        // open.
        setupBehavior(behavior, landscape, false);
        final float[] radii = getCornerRadii();
        if (radii != null) sheetView.setRadiusArray(radii);
        contentView = createContentView(inflater, sheetView, bundle);
        // Content that createContentView already attached, for example to parentView, is left as
        // is; only detached content gets bottom-aligned FrameLayout params from getSheetWidth and
        // getSheetHeight.
        if (contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSheetWidth(configuration), getSheetHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            sheetView.addView(contentView, layoutParams);
        }
        final BottomSheetFragment<T> bottomSheetFragment = this;

        // touching outside the sheet dismisses it when allowed
        View touchOutsideView = container.findViewById(ViewIds.touchOutside);
        // Always consumes the touch; it dismisses only when cancelable, resumed and
        // cancel-on-touch-outside are all true, and calls dismissAllowingStateLoss directly,
        // bypassing requestDismiss.
        touchOutsideView.setOnTouchListener((view, motionEvent) -> {
            if (bottomSheetFragment.isCancelable() && bottomSheetFragment.isResumed()) {
                if (bottomSheetFragment.isCanceledOnTouchOutside()) {
                    bottomSheetFragment.dismissAllowingStateLoss();
                }
            }
            return true;
        });
        // Consuming every touch on the sheet keeps it from reaching views below the sheet.
        sheetView.setOnTouchListener((view, motionEvent) -> true);
        // Offers dismiss as an accessibility action only while cancelable, without the resumed and
        // touch-outside checks that the outside-touch listener applies.
        ViewCompat.setAccessibilityDelegate(sheetView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                if (isCancelable()) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(view, action, arguments);
            }
        });
        return container;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback stops a hide that happens after the view is gone from calling
        // requestDismiss.
        if (behavior != null) {
            behavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        super.onDestroyView();
    }

    protected void setInterceptTouch(boolean canAcceptInterceptFlag) {
        if (coordinatorLayout != null) {
            coordinatorLayout.requestDisallowInterceptTouchEvent(canAcceptInterceptFlag);
        }
    }

    protected void setupBehavior(BottomSheetBehavior bottomSheetBehavior, boolean isLand, boolean byConfig) {
        if (!byConfig) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setPeekHeight(0x7fffffff);
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }

    /**
     * Keeps swipe-to-hide in step with cancelability, but never makes the sheet hideable when
     * isHideable returns false.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        if (behavior != null && isHideable()) {
            behavior.setHideable(cancelable);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parentView, Bundle bundle);
}
