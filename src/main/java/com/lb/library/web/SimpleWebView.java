/*
 * Sets up a WebView with JavaScript and DOM storage on, filling the frame, and a 3dp horizontal
 * progress bar laid over its top edge. The page client shows the bar when a page starts and hides
 * it when it finishes, and the chrome client moves it with the load percentage. Each history
 * update reports canGoBack and canGoForward to the stack listener. The remaining methods forward
 * loading, back navigation, lifecycle and destroy calls to the WebView, and each second name calls
 * the first.
 */
package com.lb.library.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import webevents.OnStackChangedListener;

/**
 * A WebView with a thin loading bar across its top. Pages open inside it, and a listener hears
 * whether there is a page to go back or forward to after every navigation.
 */
public class SimpleWebView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    private OnStackChangedListener stackChangedListener;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setTag("simpleWebView");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The anonymous clients read progressBar, which is assigned further down. Their callbacks
        // come only from loads started after the constructor has returned, when it is set.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // With no listener, history updates are dropped; isReload is not checked, so
                // reloads report too.
                if (stackChangedListener != null) {
                    stackChangedListener.onStackChanged(view.canGoBack(), view.canGoForward());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        // Added first, so the progress bar added after it is drawn above the page.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setTag("simpleWebProgressBar");
        // onProgressChanged gives 0 to 100, so a max of 100 fills the bar when the load is
        // complete.
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        // The height is 3dp in pixels: at density 2.75 it is (int) 8.25 = 8 pixels.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void load(String url) {
        loadUrl(url);
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        this.stackChangedListener = listener;
    }

    public void setOnWebLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean hasBackStack() {
        return canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void popBackStack() {
        goBack();
    }

    public void onResume() {
        webView.onResume();
    }

    public void resume() {
        onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void pause() {
        onPause();
    }

    /**
     * Frees the WebView; this view can't be used afterwards.
     */
    public void destroy() {
        // Detached from the frame before destroy, so the layout no longer holds the destroyed
        // WebView.
        removeView(webView);
        webView.destroy();
    }

    public void release() {
        destroy();
    }
}
