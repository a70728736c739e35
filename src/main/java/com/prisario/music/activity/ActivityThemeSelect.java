/*
 * Shows a looping pager of picture themes passed in through PreferenceUtils, previews the selected
 * page on this screen, and lets the user apply that theme or download its picture first. A
 * ViewFlipper switches the bottom area among the apply button (child 0), the "using now" label (1)
 * and the download text with its progress bar (2). updateBottomState chooses among them from the
 * current theme and the download state, and downloadListener updates child 2 while the selected
 * theme's picture downloads. Applying prepares the theme on a thread pool, then sets it as current
 * on the UI thread and finishes. The theme list is put back in preferences on save and taken out
 * in finish.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import pager.ThemePagerAdapter;
import concurrent.ThreadPoolManager;
import download.DownloadManager;
import image.ImageLoader;
import intent.FilePicker;
import loader.PictureLoader;
import observer.DownloadListener;
import observer.DownloadObserver;
import pager.PagerAdapterHelper;
import app.theme3.PictureColorTheme;
import task.TaskRunner.NamedTask;
import theme.RippleColors;
import skin.Theme;
import theme.ThemeManager;
import app.core.AppUtils;
import util.AppConfig;
import util.AppContext;
import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ListUtils;
import util.MusicUtil;
import util.PreferenceUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.SkinImageView;
import com.prisario.music.view.NoScrollLoopViewPager;
import com.prisario.music.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.List;

public class ActivityThemeSelect extends BaseActivity implements LoopViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewFlipper viewFlipper;
    private TextView useThemeButton;
    private TextView downloadTextView;
    private NoScrollLoopViewPager viewPager;
    private PagerAdapterHelper pagerAdapterHelper;
    private ThemePagerAdapter themePagerAdapter;
    private TextView usingNowTextView;
    private ProgressBar downloadProgressBar;
    private PictureColorTheme selectedTheme;
    private SkinImageView skinImage;

    /**
     * The list goes through PreferenceUtils under KEY_THEME_LIST, and only the start index travels
     * in the intent.
     */
    public static void launch(Activity activity, List<?> list, int selectIndex) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        PreferenceUtils.put(KEY_THEME_LIST, list);
        intent.putExtra(KEY_SELECT_INDEX, selectIndex);
        activity.startActivity(intent);
    }

    /**
     * Pill-shaped button (24dp corners) filled with the theme colour. The text is white blended
     * with the accent colour.
     */
    private void styleApplyButton(Theme theme, TextView textView) {
        int cornerSize = DensityUtils.dpToPx(this, 24f);
        Drawable buttonDrawable = DrawableFactory.createButtonDrawable(theme.getThemeColor(), 0x1AFFFFFF, cornerSize);
        ViewUtil.setBackground(textView, buttonDrawable);
        textView.setTextColor(ColorUtil.blend(Color.WHITE, theme.getAccentColor()));
    }

    private void updateBottomState(PictureColorTheme theme) {
        Theme current = ThemeManager.getInstance().getCurrentTheme();
        // A theme that differs from the current one, or any theme when the current theme is the
        // default, can be applied; otherwise the "using now" label is shown.
        if (current.isDefault() || !MusicUtil.isSame(theme, current)) {
            // Themes with picture source 2 show the apply button only when DownloadManager reports
            // state 3 for their path. In any other state the download prompt is reset to 0% and
            // shown.
            if (theme.getPictureSource() == 2) {
                if (AppConfig.DEBUG) {
                    Log.e("ThemeSelect", "updateBottomLayoutState :" + DownloadManager.getDownloadState(theme.getPicturePath()) + " -- " + theme.getPicturePath());
                }
                int state = DownloadManager.getDownloadState(theme.getPicturePath());
                if (state == 3) {
                    viewFlipper.setDisplayedChild(0);
                    styleApplyButton(theme, useThemeButton);
                } else {
                    downloadTextView.setText(R.string.download);
                    styleApplyButton(theme, downloadTextView);
                    downloadProgressBar.setProgress(0);
                    viewFlipper.setDisplayedChild(2);
                }
            } else {
                viewFlipper.setDisplayedChild(0);
                styleApplyButton(theme, useThemeButton);
            }
        } else {
            viewFlipper.setDisplayedChild(1);
            styleApplyButton(theme, usingNowTextView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        List<?> list = themePagerAdapter.getData();
        // Positions outside the adapter's data are ignored, which leaves selectedTheme unchanged.
        if (ListUtils.isInvalidIndex(list, position)) {
            return;
        }
        selectedTheme = (PictureColorTheme) list.get(position);
        updateBottomState(selectedTheme);
        // The thumbnail may be a Drawable, a resource id, or anything else, which is loaded by its
        // string form with default_pic_v as the placeholder.
        Object thumbnail = selectedTheme.getThumbnail(2);
        if (thumbnail instanceof Drawable) {
            ImageLoader.setDrawable(skinImage, (Drawable) thumbnail);
        } else if (thumbnail instanceof Integer) {
            ImageLoader.setResource(skinImage, (Integer) thumbnail);
        } else {
            PictureLoader.load(skinImage, thumbnail.toString(), R.drawable.default_pic_v);
        }
        // applyTheme always styles the screen with selectedTheme, so this previews the page just
        // selected.
        applyTheme(selectedTheme);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // The "applyButton" tag is styled the same way as the bottom buttons, using the theme
        // being applied.
        if ("applyButton".equals(tag)) {
            styleApplyButton(theme, (TextView) view);
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        List<?> list = (List<?>) PreferenceUtils.take(KEY_THEME_LIST, true);
        // With nothing to show, the screen closes, and no views, adapter or download listener are
        // set up.
        if (list == null || list.isEmpty()) {
            finish();
        } else {
            Theme current = ThemeManager.getInstance().getCurrentTheme();
            for (Object object : list) {
                PictureColorTheme pictureColorTheme = (PictureColorTheme) object;
                // A theme equal to the current one takes the current theme colour, so the preview
                // matches the colour in use.
                if (current != null && current.equals(pictureColorTheme)) {
                    pictureColorTheme.setThemeColor(current.getThemeColor());
                }
            }
            Bundle bundle = FilePicker.getExtras(getIntent());
            // The index wraps by the list size; for example, index 7 with 5 themes selects index
            // 2.
            final int selectIndex = bundle.getInt(KEY_SELECT_INDEX, 0) % list.size();
            selectedTheme = (PictureColorTheme) list.get(selectIndex);

            StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
            final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.vector_menu_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            toolbar.setTitle(R.string.theme);

            viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
            useThemeButton = (TextView) findViewById(R.id.use_theme);
            useThemeButton.setOnClickListener(this);
            downloadTextView = (TextView) findViewById(R.id.download_text_view);
            downloadTextView.setOnClickListener(this);
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
            downloadProgressBar.setMax(100);
            usingNowTextView = (TextView) findViewById(R.id.using_now);
            skinImage = (SkinImageView) findViewById(R.id.skin_image);

            viewPager = rootView.findViewById(R.id.viewpager);
            viewPager.setScrollODirectionRatio(0.5f);
            viewPager.setOffscreenPageLimit(2);

            pagerAdapterHelper = new PagerAdapterHelper(this);
            viewPager.setAdapterWithHelper(false, pagerAdapterHelper, 0);
            // The task reads themePagerAdapter, which is only assigned further down, so it depends
            // on postTask running it after this method. It moves to the start page without
            // animation, selects it explicitly, and then hands the helper to the adapter.
            postTask(new NamedTask("updateSelectedIndex") {
                @Override
                public void run() {
                    viewPager.setCurrentItem(selectIndex, false);
                    onPageSelected(selectIndex, false);
                    themePagerAdapter.setAdapterHelper(pagerAdapterHelper);
                }
            }, true);

            themePagerAdapter = new ThemePagerAdapter(this);
            themePagerAdapter.setData(list);
            viewPager.setAdapter(themePagerAdapter);
            viewPager.addOnPageChangeListener(this);
            ((ThemeViewPagerContainer) findViewById(R.id.viewpager_parent)).setTouchProxyView(viewPager);
            // Registered only on this path; onDestroy removes it.
            DownloadObserver.addListener(downloadListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The list is taken out of preferences after closing, so it does not stay behind for the
        // next launch.
        PreferenceUtils.take(KEY_THEME_LIST, true);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    @Override
    public void applyTheme(Theme theme) {
        if (selectedTheme != null) {
            super.applyTheme(selectedTheme);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.use_theme) {
            // The selection is captured in a final local, so page changes during the background
            // work cannot change which theme is applied.
            final PictureColorTheme colorTheme = selectedTheme;
            if (colorTheme != null) {
                Theme current = ThemeManager.getInstance().getCurrentTheme();
                if (current.isDefault() || !MusicUtil.isSame(colorTheme, current)) {
                    // prepare runs on a thread pool using the application context, and a failure
                    // shows a toast and stops. Only on success does the UI thread possibly clear
                    // the adapter cache, set the theme as current and close.
                    ThreadPoolManager.getExecutor().execute(() -> {
                        if (!colorTheme.prepare(AppContext.getInstance().getApplication())) {
                            ToastUtil.show(ActivityThemeSelect.this, R.string.failed);
                            return;
                        }
                        runOnUiThread(() -> {
                            if (RippleColors.hasThemes(themePagerAdapter.getData())) {
                                themePagerAdapter.clearCache();
                            }
                            ThemeManager.getInstance().setCurrentTheme(colorTheme);
                            finish();
                        });
                    });
                }
            }
        } else if (view.getId() == R.id.download_text_view) {
            PictureColorTheme colorTheme = selectedTheme;
            // Only themes with picture source 2 are downloaded. The download is keyed by the
            // picture path, which is the same key downloadListener matches.
            if (colorTheme != null && colorTheme.getPictureSource() == 2) {
                downloadTextView.setBackground(null);
                // The progress bar is tinted with the theme's colour for the duration of the
                // download.
                downloadProgressBar.setProgressTintList(ColorStateList.valueOf(colorTheme.getThemeColor()));
                DownloadManager.startDownload(colorTheme.getPicturePath(), null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initViews, since DownloadObserver would otherwise still
        // hold it.
        DownloadObserver.removeListener(downloadListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's current list is put back under KEY_THEME_LIST, so a recreated activity can
        // take it in initViews.
        List<?> list = themePagerAdapter.getData();
        if (list != null) {
            PreferenceUtils.put(KEY_THEME_LIST, list);
        }
    }

    /**
     * Each callback acts only when the key equals the selected theme's picture path, so downloads
     * for other themes leave the bottom area alone.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String key, long current, long total) {
            if (selectedTheme != null && MusicUtil.isSame(selectedTheme.getPicturePath(), key)) {
                viewFlipper.setDisplayedChild(2);
                // For example, 3,000,000 of 12,000,000 bytes gives 0.25, shown as 25 and "25%".
                int progress = (int) (current / (float) total * 100);
                downloadTextView.setText(progress + "%");
                downloadProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (selectedTheme != null && MusicUtil.isSame(selectedTheme.getPicturePath(), key)) {
                viewFlipper.setDisplayedChild(2);
                // Paging is locked while the download runs, so the bottom area keeps tracking the
                // same theme; onDownloadFinish unlocks it.
                viewPager.setNoScroll(true);
                downloadTextView.setText("0%");
                downloadProgressBar.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinish(String key, int state) {
            if (selectedTheme != null && MusicUtil.isSame(selectedTheme.getPicturePath(), key)) {
                viewPager.setNoScroll(false);
                // States 0 and 1 show a success or failure toast and recompute the bottom area.
                // Any other state opens the update dialog.
                if (state == 0 || state == 1) {
                    ToastUtil.show(ActivityThemeSelect.this, state == 0 ? R.string.download_succeed : R.string.download_failed);
                    updateBottomState(selectedTheme);
                } else {
                    AppUtils.showUpdateDialog(ActivityThemeSelect.this);
                }
            }
        }
    };

    private static final String KEY_THEME_LIST = "KEY_THEME_LIST";
    private static final String KEY_SELECT_INDEX = "KEY_SELECT_INDEX";
}
