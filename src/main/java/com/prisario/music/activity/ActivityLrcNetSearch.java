/*
 * Shows a web search for the song's lyrics in an embedded SimpleWebView and offers to save lyric
 * text that the user copies. initData settles the song and the search name. initView builds the
 * toolbar, starts a ClipboardHelper with this activity as its listener, and loads a Google query.
 * Copied text arrives in showDialog, which opens LrcNetSaveDialog, and saveLyric writes the text
 * off the main thread through SaveLyricTask. Both back navigation and the toolbar's back item step
 * through the web view's history before leaving. The web view is paused, resumed and released
 * along with the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.audio.IntentUtils;

import clipboard.ClipboardHelper;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import app.core.ToolbarUtils;

import app.dialog.LrcNetSaveDialog;

import executor.BackgroundExecutor;

import config.ItemHeightUtil;

import skin.Theme;
import theme.ThemeManager;

import app.util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableFactory;
import util.NetworkUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import webevents.OnStackChangedListener;

import webtools.WebViewHelper;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardHelper.Listener {
    private ClipboardHelper lyricHelper;
    private SimpleWebView webView;
    private String musicName;
    private View tipLayout;
    private MenuItem backMenuItem;
    /**
     * Read from "KEY_RESULT"; when true, SaveLyricTask sets an OK result before finishing this
     * activity.
     */
    boolean returnResult;
    /**
     * Package-private so SaveLyricTask can read the song it saves lyrics for.
     */
    Music music;

    /**
     * musicName may be null or empty here; initData then falls back to the song title.
     */
    public static void start(Context context, Music music, String musicName) {
        if (IntentUtils.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            Intent intent = new Intent(context, ActivityLrcNetSearch.class);
            intent.putExtra("KEY_MUSIC", music);
            intent.putExtra("KEY_MUSIC_NAME", musicName);
            ActivityLauncher.startActivity(context, intent);
        }
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        return -1;
    }

    @Override
    protected boolean isTranslucent(Theme theme) {
        return true;
    }

    @Override
    protected boolean isLightTheme(Theme theme) {
        return theme.isLight();
    }

    /**
     * The file write runs on the background executor, and SaveLyricTask finishes this activity
     * when the write succeeds.
     */
    public void saveLyric(String lyric) {
        BackgroundExecutor.get().execute(new SaveLyricTask(this, lyric));
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Views are matched by their theme tag. Each branch that styles a view returns true, so
        // the base class does not style it again.
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable drawable = DrawableFactory.createProgressDrawable(436207616, -1140723, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // The progress bar gets equal 20dp margins on both sides.
                layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(this, 20.0f);
                view.setLayoutParams(layoutParams);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(0);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createRoundRect(DensityUtils.dp2px(this, 12.0f), -1140723));
            return true;
        } else if (!"titleBackgroundColor".equals(tag) || theme.isLight() || theme.isColorTheme()) {
            return super.applyThemeToView(theme, tag, view);
        } else {
            return true;
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarUtils.enableTitleAutoSize(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the back item with history to pop does anything; both paths return false.
                if (item.getItemId() != R.id.menu_lyric_back || !ActivityLrcNetSearch.this.webView.hasBackStack()) {
                    return false;
                }
                ActivityLrcNetSearch.this.webView.popBackStack();
                return false;
            }
        });
        this.backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        // The back icon is tinted once, with the icon colour of the theme active at creation.
        MenuItemCompat.setIconTintList(this.backMenuItem, ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getIconColor()));
        this.lyricHelper = new ClipboardHelper(this);
        this.lyricHelper.setListener(this);
        // Clipboard listening starts here and is stopped in onDestroy.
        this.lyricHelper.start();
        this.webView = rootView.findViewById(R.id.lrc_web_view);
        WebViewHelper.setup(this.webView, DensityUtils.dp2px(this, 16.0f));
        // The back menu item is visible only while the web view can go back.
        this.webView.setOnStackChangedListener(new OnStackChangedListener() {
            @Override
            public void onStackChanged(boolean webViewCanGoBack, boolean webViewCanForward) {
                MenuItem menuItem = ActivityLrcNetSearch.this.backMenuItem;
                if (menuItem != null) {
                    menuItem.setVisible(webViewCanGoBack);
                }
            }
        });
        // The query is musicName joined with the song's artist by ItemHeightUtil.combine, then
        // URI-encoded with Uri.encode.
        this.webView.load("https://www.google.com/search?q=lyrics " + Uri.encode(ItemHeightUtil.combine(this.musicName, this.music.getArtist())));
        this.tipLayout = rootView.findViewById(R.id.lrc_tip_layout);
        // The tip's OK button hides the tip layout for the rest of this screen's life.
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> tipLayout.setVisibility(View.GONE));
    }

    @Override
    public void finish() {
        super.finish();
        // The closing transition animation is turned off.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    public void showDialog(String lyric) {
        // The save dialog opens unless it was asked for just before.
        if (NetworkUtils.isConnected()) {
            // The dialog opens only while the network is connected; otherwise the copied text is
            // dropped without notice.
            LrcNetSaveDialog.create(lyric).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            this.musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            this.music = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
            this.returnResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // The search name falls back from the intent extra to the song title, then to "unknown".
        // For example, an empty extra with a song titled "Yesterday" searches for "Yesterday".
        if (TextUtils.isEmpty(this.musicName)) {
            Music music2 = this.music;
            if (music2 != null) {
                this.musicName = music2.getTitle();
            } else {
                this.musicName = "unknown";
            }
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the web page history, and the activity closes only once
        // that history is empty.
        if (this.webView.hasBackStack()) {
            this.webView.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.lyricHelper != null) {
            this.lyricHelper.stop();
        }
        if (this.webView != null) {
            this.webView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.resume();
    }
}
