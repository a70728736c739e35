/*
 * Settings screen for the status-bar lyrics feature, built on the LyricConfig held by the
 * StatusBarLyricManager singleton. Every control writes through a manager setter and then reads
 * its state back from that same config object, so the manager is the only place values are stored.
 * Turning the feature on depends on the float-window permission: the enable click asks for it,
 * onRestart completes the switch when it is granted, and onResume turns the feature off if the
 * permission has since been lost. Seek bars hold each numeric setting as progress/max, and
 * applyEnabledState hides every other setting while the feature is off.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import decoration.SpaceItemDecoration;

import q8.ArrayUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ViewUtil;

import ui.adapter.LyricColorAdapter;

import v6.LyricConfig;
import statusbar.StatusBarLyricManager;

import permission.FloatWindowPermission;

import dialog.BaseDialog;
import dialog.DialogHelper;
import dialog.DialogUtils;

import app.core.DialogStyles;
import app.core.ToolbarUtils;

import skin.Theme;
import theme.ThemeManager;

/**
 * 状态栏歌词设置页
 */
public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekChangeListener {
    /**
     * Swatches offered in the color list. Slot 0 is overwritten with the current theme color in
     * onInitView. Because the array is static, that overwrite is shared by every instance and
     * stays after the screen closes.
     */
    public static final int[] colorPalette = {
            0xFF0000FF, 0xFF00C535, 0xFF026FC4, 0xFF3E6BFF,
            0xFF9153FF, 0xFFE9A900, 0xFFF33A00, 0xFFFF1181,
            0xFFE30000, 0xFF000000
    };

    /**
     * Passed to requestPermission in the enable click and matched again in onRestart, so both
     * calls must use this same value.
     */
    private static final int REQUEST_CODE_FLOAT_WINDOW = 12305;

    private Toolbar toolbar;
    private ScrollView scrollView;

    private LyricConfig lyricConfig;

    /**
     * enableItem sits inside container1 among other children; applyEnabledState relies on that to
     * hide its siblings but not the item itself.
     */
    private PreferenceItemView enableItem, showPausedItem, clickableItem, gravityItem, contentItem;
    private ViewGroup container1, container2, container3;

    /**
     * Each bar's progress stands for a config fraction: progress = value * max when reading, value
     * = progress / max when writing.
     */
    private SeekBar xSeek, ySeek, widthSeek, fontSizeSeek, alphaSeek;
    private RecyclerView colorList;
    private LyricColorAdapter colorAdapter;
    private LinearLayoutManager layoutManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityStatusBarLyrics.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_status_bar_lyrics);
        // Only menu_reset is handled, and the listener returns false in every case.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_reset) {
                showResetDialog();
            }
            return false;
        });

        scrollView = findViewById(R.id.setting_scroll_view);
        // Kept for the whole life of the activity. Every later read, including the one after a
        // reset, goes through this reference.
        lyricConfig = StatusBarLyricManager.getInstance().getConfig();

        container1 = findViewById(R.id.preference_sbar_lyric_container_1);
        container2 = findViewById(R.id.preference_sbar_lyric_container_2);
        container3 = findViewById(R.id.preference_sbar_lyric_container_3);

        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        showPausedItem = findViewById(R.id.preference_sbar_lyric_show_paused);
        showPausedItem.setSelected(lyricConfig.isShowPaused());
        // Writes the negation of the stored flag and then reads it back from lyricConfig. The item
        // therefore shows whatever the manager left in the shared config, not the value computed
        // here.
        showPausedItem.setOnClickListener(v -> {
            StatusBarLyricManager.getInstance().setShowPaused(!lyricConfig.isShowPaused());
            showPausedItem.setSelected(lyricConfig.isShowPaused());
        });

        clickableItem.setSelected(lyricConfig.isClickable());
        clickableItem.setOnClickListener(v -> {
            StatusBarLyricManager.getInstance().setClickable(!lyricConfig.isClickable());
            clickableItem.setSelected(lyricConfig.isClickable());
        });

        // If the feature is currently on, open stays false and the click turns it off. If it is
        // off and the permission is held, the click turns it on. If it is off and the permission
        // is missing, a request is made and the method returns with nothing changed; onRestart
        // finishes the switch. The views are updated before the manager is.
        enableItem.setOnClickListener(v -> {
            boolean open = false;
            if (!lyricConfig.isEnabled()) {
                if (FloatWindowPermission.hasPermission(ActivityStatusBarLyrics.this)) {
                    open = true;
                } else {
                    FloatWindowPermission.requestPermission(ActivityStatusBarLyrics.this,
                            getResources().getString(R.string.float_window_permission_tip), REQUEST_CODE_FLOAT_WINDOW);
                    return;
                }
            }
            applyEnabledState(open);
            StatusBarLyricManager.getInstance().setEnabled(open);
        });
        // A second write path: when the item reports a new value itself, that value goes to the
        // manager directly, apart from the click toggle above.
        clickableItem.setOnPreferenceChangedListener((view1, newValue) -> StatusBarLyricManager.getInstance().setClickable(newValue));

        // The tips start from the stored config, and each dialog refreshes them after a choice.
        updateGravityTip(lyricConfig.getGravity());
        gravityItem.setOnClickListener(v -> showGravityDialog());
        updateContentTip(lyricConfig.getContent());
        contentItem.setOnClickListener(v -> showContentDialog());

        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);

        // Runs before the adapter is built, so the first swatch the adapter receives already
        // carries the theme color.
        colorPalette[0] = ThemeManager.getInstance().getTheme().getThemeColor();
        colorAdapter = new LyricColorAdapter(this, colorPalette);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        // Swatches are spaced 8dp apart horizontally, with no vertical gap.
        colorList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp(this, 8), 0));
        // The clicked item arrives as an Object and is cast to Integer. The highlight is set from
        // the clicked value, not read back from the config.
        colorAdapter.setOnColorClickListener((object, view1, position) -> {
            Integer color = (Integer) object;
            StatusBarLyricManager.getInstance().setColor(color);
            colorAdapter.setSelectedColor(color);
        });

        // The visibility pass runs first, and then the controls are filled from the config. Any
        // scroll of the color list is posted, so it runs later.
        applyEnabledState(lyricConfig.isEnabled());
        syncViewsFromConfig();
    }

    /**
     * Shows or hides every setting except the enable switch, together with the toolbar menu (the
     * reset action). Note that child views and containers are passed !on to setGone while menu
     * items get on.
     */
    private void applyEnabledState(boolean on) {
        enableItem.setSelected(on);
        for (int i = 0; i < container1.getChildCount(); i++) {
            View itemView = container1.getChildAt(i);
            // The enable switch is skipped so it stays visible and the feature can be turned back
            // on.
            if (itemView != enableItem) {
                ViewUtil.setGone(itemView, !on);
            }
        }
        ViewUtil.setGone(container2, !on);
        ViewUtil.setGone(container3, !on);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(on);
        }
        // The toolbar theme is applied again only when showing, after the menu items have just
        // been made visible.
        if (on) {
            ToolbarUtils.applyToolbarTheme(toolbar, ThemeManager.getInstance().getTheme());
        }
    }

    private void updateContentTip(int content) {
        // content 0 shows lyrics, anything else shows the song title
        int resId = (content == 0) ?
                R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title;
        contentItem.setTips(resId);
    }

    /**
     * Only an exact Gravity.CENTER counts as centered. Any other value, including the START |
     * CENTER_VERTICAL the dialog writes, shows the left label.
     */
    private void updateGravityTip(int gravity) {
        int resId = (gravity == Gravity.CENTER) ?
                R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left;
        gravityItem.setTips(resId);
    }

    /**
     * Puts every seek bar and the color selection back to the values in lyricConfig. It is used at
     * start-up and after a reset.
     */
    private void syncViewsFromConfig() {
        // Config values are fractions of max, and the cast truncates: 0.5 with max 100 gives 50,
        // and 0.337 gives 33.
        xSeek.setProgress((int) (lyricConfig.getX() * xSeek.getMax()));
        ySeek.setProgress((int) (lyricConfig.getY() * ySeek.getMax()));
        widthSeek.setProgress((int) (lyricConfig.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (lyricConfig.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (lyricConfig.getAlpha() * alphaSeek.getMax()));
        // The color is highlighted even if it is not in the palette. The list is scrolled only
        // when indexOf finds it, that is, when it returns zero or more.
        colorAdapter.setSelectedColor(lyricConfig.getColor());
        int colorIndex = ArrayUtil.indexOf(colorPalette, lyricConfig.getColor());
        if (colorIndex >= 0) {
            // Posted so the scroll runs on a later pass of the main thread's message queue rather
            // than during setup.
            colorList.post(() -> layoutManager.scrollToPositionWithOffset(colorIndex, 0));
        }
    }

    /**
     * The list shows the title label at index 0 and the lyric label at index 1, the reverse of the
     * stored codes, where content 0 means lyrics. So selectedIndex is 1 when content is 0, and
     * tapping position 1 stores 0 while tapping position 0 stores 1.
     */
    private void showContentDialog() {
        List<CharSequence> labels = new ArrayList<>();
        labels.add(getString(R.string.sbar_lyric_content_title));
        labels.add(getString(R.string.sbar_lyric_content_lyric));
        BaseDialog.Builder builder = DialogStyles.createListDialog(this);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = labels;
        builder.selectedIndex = lyricConfig.getContent() == 0 ? 1 : 0;
        builder.itemClickListener = (dlg, view, position, id) -> {
            DialogUtils.dismiss();
            int content = (position == 1) ? 0 : 1;
            StatusBarLyricManager.getInstance().setContent(content);
            updateContentTip(content);
        };
        BaseDialog.show(this, builder);
    }

    /**
     * Position 0 (left) stores START | CENTER_VERTICAL and position 1 stores CENTER. The
     * pre-selected row is 1 only when the stored value is exactly CENTER.
     */
    private void showGravityDialog() {
        List<CharSequence> labels = new ArrayList<>();
        labels.add(getString(R.string.sbar_lyric_gravity_left));
        labels.add(getString(R.string.sbar_lyric_gravity_center));
        BaseDialog.Builder builder = DialogStyles.createListDialog(this);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = labels;
        builder.selectedIndex = lyricConfig.getGravity() == Gravity.CENTER ? 1 : 0;
        builder.itemClickListener = (dlg, view, position, id) -> {
            DialogUtils.dismiss();
            int gravity = (position == 0) ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER;
            StatusBarLyricManager.getInstance().setGravity(gravity);
            updateGravityTip(gravity);
        };
        BaseDialog.show(this, builder);
    }

    /**
     * Asks for confirmation. On confirm, the manager resets its config and syncViewsFromConfig
     * reloads the seek bars and color selection from lyricConfig.
     */
    private void showResetDialog() {
        DialogHelper.Builder builder = DialogStyles.createDialog(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (d, w) -> {
            DialogUtils.dismiss();
            StatusBarLyricManager.getInstance().reset();
            syncViewsFromConfig();
        };
        DialogHelper.show(this, builder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ySeek != null) {
            ySeek.setProgress((int) (lyricConfig.getY() * ySeek.getMax()));
        }
    }

    @Override
    public void onStartTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            float value = progress / (float) seekBar.getMax();
            if (seekBar == xSeek) {
                StatusBarLyricManager.getInstance().setX(value);
            } else if (seekBar == ySeek) {
                StatusBarLyricManager.getInstance().setY(value);
            } else if (seekBar == widthSeek) {
                StatusBarLyricManager.getInstance().setWidth(value);
            } else if (seekBar == fontSizeSeek) {
                StatusBarLyricManager.getInstance().setFontSize(value);
            } else if (seekBar == alphaSeek) {
                StatusBarLyricManager.getInstance().setAlpha(value);
            }
        }
    }

    @Override
    public void onStopTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FloatWindowPermission.onPermissionResult(this, REQUEST_CODE_FLOAT_WINDOW, granted -> {
            if (granted) {
                applyEnabledState(true);
                StatusBarLyricManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lyricConfig.isEnabled() && !FloatWindowPermission.hasPermission(this)) {
            applyEnabledState(false);
            StatusBarLyricManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public boolean applySkinAttr(Theme theme, Object string, View view) {
        if ("seekBar".equals(string)) {
            int height = DensityUtils.dp(view.getContext(), 3);
            int themeColor = theme.getThemeColor();
            int trackColor = theme.isLightTheme() ? 0x1a000000 : 0x26ffffff;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(themeColor);
            seekBar.setProgressDrawable(DrawableFactory.createProgressDrawable(trackColor, themeColor, height));
            return true;
        } else if ("settingContent".equals(string)) {
            if (theme.isLightTheme()) {
                view.setBackgroundColor(0xFFF5F5F5);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        } else if ("settingGroup".equals(string)) {
            int color = theme.isLightTheme() ? 0xFFFFFFFF : 0x0fffffff;
            Drawable drawable = DrawableFactory.createRoundRectDrawable(DensityUtils.dp(view.getContext(), 6), color);
            ViewUtil.setBackgroundDrawable(view, drawable);
            return true;
        }
        return super.applySkinAttr(theme, string, view);
    }
}
