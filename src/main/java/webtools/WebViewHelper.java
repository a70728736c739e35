package webtools;

import com.lb.library.web.SimpleWebView;

import corner.RoundedViewHelper;

/**
 * Prepares the web view of a search page: its corners are rounded with the given radius (px).
 */
public abstract class WebViewHelper {

    public static void setup(SimpleWebView webView, final int radius) {
        // radius is in pixels; callers convert from dp first.
        RoundedViewHelper.setRoundRadius(webView, radius);
    }
}
