/*
 * Theme picker screen whose ThemePagerAdapter shows theme groups in tabs. Groups are loaded
 * through CustomColorThemeFactory whenever the app theme differs from the adapter's current theme.
 * Tapping a theme opens ActivityThemeSelect with its group. Tapping the add entry starts a chain:
 * pick an image, crop it, then createThemeFromImage. That method saves the new theme on a
 * background thread, then updates the adapter, stores the list of theme URIs and sets the theme on
 * the UI thread. applyTheme removes a theme and, if that theme is in use, switches to a copy that
 * uses a bundled picture.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.eliferun.music.R;
import com.google.android.material.tabs.TabLayout;
import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.IntentUtils;

import listener.ListItemClickListener;

import skin.Theme;
import theme.ThemeManager;

import image.ImageLoader;

import util.AppConfig;
import util.AppContext;
import util.DensityUtils;
import util.ListUtils;
import q8.ObjectUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import ui.adapter.ThemePagerAdapter;

import app.dialog.AccentColorDialog;

import app.theme3.CustomColorThemeFactory;
import app.theme3.PictureColorTheme;

import group.ThemeGroup;

import x4.ImageCache;

import executor.BackgroundExecutor;

import y8.ExecutorProvider;

public class ActivityTheme extends BaseActivity {
    /**
     * The two request codes chain one after another: the pick result starts the crop, and the crop
     * result creates the theme.
     */
    private static final int REQUEST_CODE_PICK_THEME_IMAGE = 1;
    private static final int REQUEST_CODE_CROP_THEME_IMAGE = 2;

    private ThemePagerAdapter themePagerAdapter;

    /**
     * A null item stands for the add-picture entry and starts image picking. For other items, the
     * non-null themes of the tapped theme's group are collected and the index of the tapped one is
     * passed along.
     */
    private final ListItemClickListener colorChangeListener = (item, view, position) -> {
        PictureColorTheme theme = (PictureColorTheme) item;
        if (theme == null) {
            IntentUtils.pickImage(this, REQUEST_CODE_PICK_THEME_IMAGE);
            return;
        }
        List<PictureColorTheme> themes = new ArrayList<>();
        // Finds the group whose list contains the tapped theme. If no group holds it, nothing is
        // launched.
        ThemeGroup themeSet = (ThemeGroup) ListUtils.find(themePagerAdapter.getThemes(), group -> ((ThemeGroup) group).getThemes().contains(theme));
        if (themeSet != null) {
            int selected = 0;
            for (PictureColorTheme pictureTheme : themeSet.getThemes()) {
                if (pictureTheme != null) {
                    themes.add(pictureTheme);
                }
                // Identity comparison, with the index taken within the filtered list. Example: for
                // a group [null, A, B], tapping B gives themes [A, B] and selected 1.
                if (pictureTheme == theme) {
                    selected = themes.size() - 1;
                }
            }
            ActivityThemeSelect.launch(this, themes, selected);
        }
    };

    @Override
    public boolean applySkinAttr(Theme theme, Object tag, View view) {
        if ("accentColorBg".equals(tag)) {
            int dp = DensityUtils.dp(this, 2);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setStroke(dp, 0xffffffff);
            ((ImageView) view).setImageDrawable(gd);
            return true;
        } else if ("accentColor".equals(tag)) {
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(theme.getThemeColor());
            ((ImageView) view).setImageDrawable(gd);
            return true;
        }
        return super.applySkinAttr(theme, tag, view);
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        findViewById(R.id.theme_back).setOnClickListener(v -> onBackPressed());
        // The edit button casts the current app theme to PictureColorTheme before passing it on.
        findViewById(R.id.theme_edit).setOnClickListener(v -> ActivityThemeEdit.launch(ActivityTheme.this, (PictureColorTheme) ThemeManager.getInstance().getTheme()));
        findViewById(R.id.theme_accent_color).setOnClickListener(v -> new AccentColorDialog().show(getSupportFragmentManager(), null));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        // The adapter is assigned inline, before its click listener is attached.
        viewPager.setAdapter(themePagerAdapter = new ThemePagerAdapter(this));
        tabLayout.setupWithViewPager(viewPager);
        themePagerAdapter.setOnThemeClickListener(colorChangeListener);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Loads asynchronously. A result code of 1 is taken as success and its data cast to
     * List<ThemeGroup>; any other code leaves the adapter as it was.
     */
    private void loadColorThemes() {
        if (AppConfig.DEBUG) {
            Log.e("ActivityTheme", "loadColorThemes :");
        }
        ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).loadThemes(this, false, result -> {
            if (result.getCode() == 1) {
                List<ThemeGroup> themeSetList = (List<ThemeGroup>) result.getData();
                themePagerAdapter.setThemes(themeSetList);
            }
        });
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (!ObjectUtil.isSame(theme, themePagerAdapter.getCurrentTheme())) {
            themePagerAdapter.setCurrentTheme((PictureColorTheme) theme);
            loadColorThemes();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image is cropped to the screen's aspect ratio and at most the screen's size,
        // and written to ImageLoader's crop file. The crop result arrives under
        // REQUEST_CODE_CROP_THEME_IMAGE.
        if (requestCode == REQUEST_CODE_PICK_THEME_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> {
                    int width = ScreenUtil.getScreenWidth(ActivityTheme.this);
                    int height = ScreenUtil.getScreenHeight(ActivityTheme.this);
                    ImageCrop.Options options = new ImageCrop.Options();
                    options.setOutputHeight(height);
                    ImageCrop.of(data.getData(), Uri.fromFile(ImageLoader.getCropFile()))
                            .setAspect(width, height)
                            .setMaxSize(width, height)
                            .setOptions(options)
                            .start(ActivityTheme.this, REQUEST_CODE_CROP_THEME_IMAGE);
                });
            }
        } else if (requestCode == REQUEST_CODE_CROP_THEME_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing output URI or path ends the flow with no theme created.
                Uri uri = ImageCrop.getOutput(data);
                String path = uri != null ? uri.getPath() : null;
                if (path != null) {
                    createThemeFromImage(path);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (themePagerAdapter != null) {
            themePagerAdapter.setGridMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Builds and saves the theme off the main thread, using a fixed theme color and overlay over
     * the cropped image. On success, the adapter gets a copy made with copy(2, false), the theme
     * URIs are stored from the adapter's list, and the saved theme itself, not the copy, becomes
     * the app theme. On failure, a toast is shown.
     */
    private void createThemeFromImage(String uri) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PictureColorTheme theme = new PictureColorTheme();
                theme.setThemeColor(0xFFFFCF4D);
                theme.setOverlayColor(0x33000000);
                theme.setPicturePath(uri);
                if (theme.saveToStorage(AppContext.getInstance().getContext())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PictureColorTheme copy = theme.copy(2, false);
                            themePagerAdapter.addTheme(copy);
                            themePagerAdapter.setCurrentTheme(copy);
                            ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).saveSkinUris(themePagerAdapter.getThemes());
                            ThemeManager.getInstance().setTheme(theme);
                        }
                    });
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.failed);
                }
            }
        });
    }

    /**
     * Removes the given theme from the adapter. If its picture path matches the current theme's,
     * the current theme is replaced by a copy with the fallback picture path; that copy is saved
     * and applied on an executor. The remaining list is stored only when the adapter has one.
     */
    public void applyTheme(PictureColorTheme pictureTheme) {
        themePagerAdapter.removeTheme(pictureTheme);
        PictureColorTheme currentTheme = themePagerAdapter.getCurrentTheme();
        //删除当前正在使用的theme
        if (currentTheme != null && ObjectUtil.isSame(pictureTheme.getPicturePath(), currentTheme.getPicturePath())) {
            PictureColorTheme copy = currentTheme.copy(currentTheme.getType(), false);
            copy.setPicturePath("skin/res/bg_001.webp");
            themePagerAdapter.setCurrentTheme(copy);

            ExecutorProvider.getExecutor().execute(() -> {
                copy.saveToStorage(ActivityTheme.this);
                ThemeManager.getInstance().setTheme(copy);
            });
        }
        CustomColorThemeFactory themeFactory = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
        if (themePagerAdapter.getThemes() != null) {
            themeFactory.saveSkinUris(themePagerAdapter.getThemes());
        }
    }

    @Override
    protected void onDestroy() {
        ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).cancelLoadThemes(this);
        ImageCache.clear();
        super.onDestroy();
    }

}
