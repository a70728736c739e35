package webview;

import android.view.View;

import corner.RoundedViewHelper;

/**
 * Clips a web view to rounded corners.
 */
public class WebViewDecorator {

    public static void setCornerRadius(View view, int radius) {
        // The same rounding as WebViewHelper.setup, for any view.
        RoundedViewHelper.setRoundRadius(view, radius);
    }
}
