package app.popup;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeManager;

/**
 * A popup window showing one layout (getLayoutId). Subclasses may change the background, the
 * animation, whether it takes focus and whether a touch outside closes it, and where it shows
 * (showPopup, below the anchor by default). With dismissOnClick a tap on the popup closes it.
 */
public abstract class BasePopupWindow {
    protected final BaseActivity context;
    protected final View contentView;
    protected final PopupWindow popupWindow;

    protected BasePopupWindow(BaseActivity activity, boolean dismissOnClick) {
        this.context = activity;
        // getLayoutId() runs during construction, before a subclass's fields are set, so it must
        // not depend on them.
        this.contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (dismissOnClick) {
            // Set on the root only; a child with its own click listener takes the tap and leaves
            // the popup open.
            contentView.setOnClickListener(v -> dismiss());
        }
    }

    protected abstract int getLayoutId();

    protected Drawable getBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
    }

    /**
     * The window animation style; -1 is the platform's default.
     */
    protected int getAnimStyle() {
        return -1;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    public void show(View anchorView) {
        // Read on every show(), so overrides may return different values from one show to the
        // next.
        popupWindow.setBackgroundDrawable(getBackground());
        popupWindow.setAnimationStyle(getAnimStyle());
        popupWindow.setFocusable(isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        // The settings are applied before showing, because a showing PopupWindow does not pick up
        // changes until its next show.
        showPopup(anchorView);
    }

    protected void showPopup(View anchorView) {
        // Placed just below the anchor's bottom left corner.
        popupWindow.showAsDropDown(anchorView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
