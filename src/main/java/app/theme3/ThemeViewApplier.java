/*
 * Applies a theme to a single view chosen by a string key: each recognised key reads the matching
 * colors or drawables from the Theme and sets them on the view, usually only after checking the
 * view's type, so a view of another type is left unchanged. The factory hands out one instance of
 * this class from getThemeAware. apply returns true for every key, including lyricView and keys it
 * does not recognise.
 */
package app.theme3;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;

import skin.Theme;
import app.theme.ThemeAware;

import util.DrawableFactory;
import util.ColorUtil;
import util.ViewUtil;

import config.ItemHeightUtil;

public class ThemeViewApplier implements ThemeAware {
    @Override
    public boolean apply(Theme theme, Object key, View view) {
        if ("activityBackgroundColor".equals(key)) {
            ViewUtil.setBackground(view, theme.getActivityBackground());
        } else if ("itemTextColor".equals(key)) {
            // Text views get the color as their text color and image views as a tint; other views
            // are left alone.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorStateList.valueOf(theme.getItemTextColor()));
            }
        } else if ("itemTextExtraColor".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorStateList.valueOf(theme.getItemTextExtraColor()));
            }
        } else if ("itemBackground".equals(key)) {
            ViewUtil.setBackground(view, DrawableFactory.createSelector(Color.TRANSPARENT, theme.getItemPressedColor()));
        } else if ("titleBackgroundColor".equals(key)) {
            ViewUtil.setBackground(view, theme.getTitleBackground());
        } else if ("themeColor".equals(key)) {
            // CustomFloatingActionButton and PlayStateView are tested before the generic ImageView
            // and TextView branches, so if either extends one of those it still gets its own
            // setter.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            } else if (view instanceof PlayStateView) {
                //播放动画
                ((PlayStateView) view).setColor(theme.getThemeColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorStateList.valueOf(theme.getThemeColor()));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            }
        } else if ("selectBox".equals(key)) {
            //多选框
            if (view instanceof ImageView) {
                // The value from ItemHeightUtil.getIconColor is passed to createStateList on both
                // sides of the theme color.
                int size = ItemHeightUtil.getIconColor(theme.isLightTheme());
                ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorUtil.createStateList((size), theme.getThemeColor(), size));
            }
        } else if ("lyricView".equals(key)) {
            //歌词控件在此不做处理
        } else if ("tabLayout".equals(key)) {
            if (view instanceof TabLayout) {
                TabLayout layout = (TabLayout) view;
                // Unselected tabs use the item text color; the selected tab and the indicator use
                // the theme color.
                layout.setTabTextColors(theme.getItemTextColor(), theme.getThemeColor());
                layout.setSelectedTabIndicatorColor(theme.getThemeColor());
            }
        } else if ("seekBar".equals(key)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                // The custom SeekBar is matched before plain ProgressBar; both get a progress
                // drawable whose first color is white at about 50% (0x80) or 15% (0x26) alpha and
                // whose second is the theme color.
                seekBar.setProgressDrawable(
                        DrawableFactory.createProgressDrawable(
                                0x80FFFFFF,
                                theme.getThemeColor(),
                                4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(
                        DrawableFactory.createProgressDrawable(
                                0x26FFFFFF,
                                theme.getThemeColor(),
                                4));
            }
        } else if ("recyclerIndexBar".equals(key)) {
            //RecyclerView的索引条
            if (view instanceof RecyclerIndexBar) {
                // Light themes use black at low alpha for the index background and the unable
                // state, dark themes use white, and the theme color is passed as the last color.
                int indexBackground = theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
                int indexUnableBackground = theme.isLightTheme() ? 0x66000000 : 0x8AFFFFFF;
                ((RecyclerIndexBar) view).setColors(indexBackground, indexUnableBackground, theme.getThemeColor());
            }
        } else if ("recyclerDividerColor".equals(key)) {
            //分割线
            view.setBackgroundColor(theme.getDividerColor());
        } else if ("loadingProgressBar".equals(key)) {
            //加载框
            if (view instanceof ProgressBar) {
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (drawable != null) {
                    // The spinner is tinted black on light themes and white otherwise; progress
                    // bars without an indeterminate drawable are skipped.
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLightTheme() ? Color.BLACK : Color.WHITE));
                }
            }
        } else if ("backTopView".equals(key)) {
            // Needs a PictureColorTheme, since the cast throws for any other Theme. The
            // blurred-picture color is capped at alpha 204 (80%): an opaque pick drops to alpha
            // 0xCC, while the default 0x1AFFFFFF (alpha 26) is kept as is, and the color is then
            // drawn as an oval background.
            int backgroundColor = ((PictureColorTheme) theme).getBlurColor();
            if (Color.alpha(backgroundColor) > 204)
                backgroundColor = ColorUtils.setAlphaComponent(
                        backgroundColor, 204);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(backgroundColor);
            ViewUtil.setBackground(view, drawable);
        }

        return true;
    }
}
