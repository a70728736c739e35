package webtools;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.lb.library.web.SimpleWebView;

/**
 * Prepares the web view of a search page: its corners are rounded with the given radius (px).
 */
public abstract class WebViewHelper {

    public static void setup(SimpleWebView webView, final int radius) {
        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        webView.setClipToOutline(true);
    }
}
