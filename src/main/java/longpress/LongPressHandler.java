package longpress;

import android.view.View;
import android.webkit.WebView;

/**
 * Long press on a web page: when it hits a picture, the callback gets the picture's url.
 */
public class LongPressHandler implements View.OnLongClickListener {
    private final WebView webView;
    private final Callback callback;

    public interface Callback {
        void onImageLongPressed(String url);
    }

    public LongPressHandler(WebView webView, Callback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && result.getExtra() != null) {
            callback.onImageLongPressed(result.getExtra());
            return true;
        }
        return false;
    }
}
