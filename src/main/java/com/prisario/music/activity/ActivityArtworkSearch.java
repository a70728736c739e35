/*
 * Lets the user pick cover artwork from a web image search for a keyword. start launches it for a
 * result with the keyword in an extra. initData reads the keyword, and initViews loads the search
 * page into a web view, ties a toolbar back item to the web history and attaches a long-press
 * handler. A long press opens a download dialog for the pressed item. The public saveArtwork
 * writes a chosen bitmap to a cache file and opens a square crop whose result goes to the artwork
 * file, while showToast and the tip layout give short on-screen hints.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.eliferun.music.R;
import com.prisario.crop.CropRequest;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import app.theme3.BitmapUtils;

import app.dialog.ArtworkDownloadDialog;

import executor.BackgroundExecutor;

import image.ImageLoader;

import java.io.File;

import longpress.LongPressHandler;

import skin.Theme;
import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableFactory;
import util.MusicPathUtil;
import util.NetworkUtils;
import util.ScreenUtil;
import util.StatusBarUtil;

import webview.WebViewDecorator;

public class ActivityArtworkSearch extends BaseActivity {
    private View toastView;
    private View tipLayout;
    private MenuItem backMenuItem;
    private SimpleWebView webView;
    private String keyword;

    /**
     * Kept as one instance so showToast can cancel an earlier pending hide before scheduling a new
     * one.
     */
    private final Runnable hideToastRunnable = () -> toastView.setVisibility(View.GONE);
    /**
     * Does nothing for a repeated press, and the tip stays visible in that case.
     */
    private final LongPressHandler.Callback longClickListener = keyword -> {
        // Without a network the press is ignored, no dialog opens and the tip stays visible.
        if (NetworkUtils.isNetworkAvailable()) {
            hideTip();
            ArtworkDownloadDialog.newInstance(keyword).show(getSupportFragmentManager(), null);
        }
    };

    private void hideTip() {
        // Only a visible tip is changed; later calls find it already gone and do nothing.
        if (tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The caller receives this activity's result under requestCode.
     */
    public static void start(Activity activity, String searchKeyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", searchKeyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getSkinStyle(Theme theme) {
        return -1;
    }

    @Override
    protected boolean hasTitleBar(Theme theme) {
        return true;
    }

    @Override
    protected boolean isDarkSkin(Theme theme) {
        return theme.isDark();
    }

    public void saveArtwork(Bitmap bitmap) {
        BackgroundExecutor.getExecutor().execute(() -> {
            // The millisecond timestamp gives each export its own file under the cache folder.
            String filePath = MusicPathUtil.getRootPath() + "cache/Artwork_" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(bitmap, filePath);
            // The crop screen is started back on the UI thread, and only after the file has been
            // written.
            runOnUiThread(() -> {
                int width = ScreenUtil.getScreenWidth(this);
                CropRequest.Options options = new CropRequest.Options();
                // Example: on a 1080 by 2340 screen the crop loads the source at up to 2340 pixels
                // and returns at most a 1080 by 1080 square into the artwork file, reported under
                // request code 12.
                options.setMaxBitmapSize(ScreenUtil.getScreenHeight(this));
                CropRequest.of(Uri.fromFile(new File(filePath)), Uri.fromFile(ImageLoader.getArtworkFile(false)))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(width, width)
                        .withOptions(options)
                        .start(this, 12);
            });
        });
    }

    public void showToast() {
        toastView.setVisibility(View.VISIBLE);
        // Removing the pending hide first makes each call restart the two-second timer: calls at 0
        // s and 1.5 s keep the toast up until 3.5 s.
        toastView.removeCallbacks(hideToastRunnable);
        toastView.postDelayed(hideToastRunnable, 2000);
    }

    @Override
    public boolean applySkinView(Theme theme, Object object, View view) {
        if ("simpleWebProgressBar".equals(object)) {
            Drawable drawable = DrawableFactory.createProgressDrawable(436207616, -1140723, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // Insets the progress bar 20 dp from both sides; views without margin layout
                // params keep their layout.
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(this, 20.0f);
                view.setLayoutParams(layoutParams);
            }
            return true;
        }
        // These containers are made transparent so the themed background behind the web view shows
        // through.
        if ("simpleWebView".equals(object) || "simpleWebViewContainer".equals(object) || "simpleWebErrorContainer".equals(object)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        if ("artworkToast".equals(object)) {
            view.setBackground(DrawableFactory.createRoundDrawable(1000.0f, -1140723));
            return true;
        }
        if ("artworkTipView".equals(object)) {
            view.setBackground(DrawableFactory.createRoundDrawable(DensityUtils.dp2px(this, 12.0f), -1140723));
            return true;
        }

        // For a light theme without an image skin, returning true skips the base title color
        // styling.
        if ("titleBackgroundColor".equals(object) && !theme.isDark() && !theme.isImageSkin()) {
            return true;
        }
        return super.applySkinView(theme, object, view);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_artwork_close);
        toolbar.setNavigationOnClickListener($ -> finish());
        toolbar.inflateMenu(R.menu.menu_activity_artwork_search);
        toolbar.setOnMenuItemClickListener(item -> {
            // The back item only steps through web history; returning false reports the click as
            // not handled.
            if (item.getItemId() == R.id.menu_artwork_back && webView.canGoBack()) {
                webView.goBack();
            }
            return false;
        });

        backMenuItem = toolbar.getMenu().findItem(R.id.menu_artwork_back);
        int iconColor = ThemeManager.getInstance().getCurrentTheme().getIconColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(iconColor));

        toastView = view.findViewById(R.id.artwork_toast);
        toastView.setVisibility(View.GONE);

        tipLayout = view.findViewById(R.id.album_tip_layout);
        view.findViewById(R.id.album_tip_button).setOnClickListener($ -> hideTip());

        webView = view.findViewById(R.id.album_web_view);
        WebViewDecorator.setCornerRadius(webView, DensityUtils.dp2px(this, 16.0f));
        // The back item's visibility follows the flag the web view passes on each history change.
        webView.setOnStackChangedListener((next, prev) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(next);
            }
        });

        // The keyword is URL-encoded, so a query such as "a b" becomes a%20b in the search URL.
        webView.loadUrl(String.format("https://www.google.com/search?&source=lnms&tbm=isch&q=%s", Uri.encode(keyword)));
        webView.setOnWebLongClickListener(new LongPressHandler(webView.getWebView(), longClickListener));
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the close animation for every path that calls finish, including the toolbar
        // close icon.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artwork_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // initViews builds the search URL from this value.
        keyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        // A missing keyword returns true at once without running the base initData.
        if (keyword == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The back key walks the web history first and leaves the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // webView is only assigned in initViews, hence the null check before destroying it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is paused and resumed in step with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
