/*
 * Switches a RecyclerView between its list and an empty-state view inflated lazily from a
 * ViewStub, and shows a progress bar found beside the list after a one-second delay. Setters store
 * the image, text, button and extra-text settings. showEmpty inflates the stub on its first call,
 * applies those settings and the theme, then posts the visibility swap; showList posts the reverse
 * swap, but only once the empty view exists. The inflated layout reports size changes back to
 * onViewSizeChanged, which sets its top margin and only then makes it visible.
 */
package app.library.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.lb.library.configuration.ConfigurationLinearLayout;

import skin.Theme;
import theme.ThemeManager;

import util.AppConfig;
import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

import t8.OnViewSizeChangeListener;

/**
 * RecyclerView 空状态和加载状态的管理类
 * 
 * <p><strong>使用示例：</strong></p>
 * <pre>{@code
 * RecyclerEmptyModel emptyModel = new RecyclerEmptyModel(recyclerView, viewStub);
 * emptyModel.setImageResource2(R.drawable.ic_empty);
 * emptyModel.setText2("暂无数据");
 * 
 * emptyModel.setLoading(true);
 * // ... 加载数据 ...
 * emptyModel.setLoading(false);
 * 
 * emptyModel.setEmpty(true);  // 显示空状态
 * emptyModel.setEmpty(false); // 显示列表
 * }</pre>
 */
public class RecyclerEmptyModel implements OnViewSizeChangeListener {

    private RecyclerView recyclerView;
    private ViewStub viewStub;

    private int imageRes;
    private String text;
    private String buttonText;
    private boolean showButton;
    private boolean showExtra;
    private View.OnClickListener buttonListener;

    /**
     * Null until the first showEmpty call inflates the stub; the live-updating setters skip the
     * view while it is null.
     */
    private View emptyView;
    private ProgressBar progressBar;

    private int offset;
    private Theme theme;
    /**
     * The inner layout being positioned; it stays INVISIBLE from inflation until onViewSizeChanged
     * has set its top margin, so it is never drawn at its unpositioned place.
     */
    private ConfigurationLinearLayout emptyLayout;

    /**
     * 显示进度条的任务（由 {@link #setLoading(boolean)} 延迟 1 秒执行）
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 创建 RecyclerEmptyModel
     *
     * @param recyclerView RecyclerView 实例
     * @param viewStub     用于延迟加载空状态视图的 ViewStub
     */
    public RecyclerEmptyModel(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        // The progress bar is looked up among the RecyclerView parent's views; with no parent or
        // no such view, progressBar stays null and setLoading does nothing.
        View rootView = (View) recyclerView.getParent();
        if (rootView != null) {
            progressBar = rootView.findViewById(R.id.loading_progress_bar);

            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    // SRC_ATOP with a white tint list draws the indeterminate spinner in white
                    // whatever its own colours are.
                    DrawableCompat.setTintMode(
                            drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(drawable,
                            ColorStateList.valueOf(Color.WHITE));
                }
            }
        }

    }

    /**
     * 视图大小变化回调，用于动态调整空状态视图的垂直位置以居中显示
     *
     * @param view  触发回调的视图
     * @param w     新宽度
     * @param h     新高度
     */
    @Override
    public void onViewSizeChanged(View view, int w, int h) {
        if (AppConfig.DEBUG)
            Log.i("RecyclerEmptyModel",
                    "onViewSizeChanged width:" + w + " height:" + h);
        // Zero sizes are ignored; the posted task reads the heights after the current layout pass
        // has finished.
        if (w > 0 && h > 0) {
            view.post(() -> {
                if (emptyLayout == null
                        || emptyLayout.getParent() == null) {
                    return;
                }
                int parentHeight = ((View) emptyLayout.getParent())
                        .getHeight();
                int selfHeight = emptyLayout.getHeight();
                int offsetHeight = offset;
                offsetHeight += DensityUtils.dp2px(
                        emptyLayout.getContext(), 80);
                // Centres the layout in the space left after offset plus 80dp. Example: parent
                // 1000px, 80dp = 160px at density 2, offset 0 and layout 400px give (1000 - 160 -
                // 400) / 2 = 220px. A layout taller than that space clamps to 0.
                int marginTop = Math.max(0,
                        (parentHeight - offsetHeight - selfHeight) / 2);

                // Skipped while the parent has no height yet, and in that case the layout also
                // stays invisible.
                if (parentHeight > 0 && offsetHeight > 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyLayout
                            .getLayoutParams();
                    layoutParams.topMargin = marginTop;
                    // Under a FrameLayout the gravity is forced to top-centre, so the top margin
                    // alone decides the vertical position.
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                    emptyLayout.setLayoutParams(layoutParams);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 显示 RecyclerView 列表，隐藏空状态视图
     */
    public void showList() {
        if (emptyView != null) {
            // Posted to the same view as showEmpty's swap, so calls made on one thread take effect
            // in call order; before the first showEmpty there is no empty view and the list is
            // left as it is.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 应用主题，更新空状态视图的颜色
     *
     * @param theme 主题对象
     */
    public void applyTheme(Theme theme) {
        // The theme is kept even before inflation, so showEmpty applies it instead of the
        // ThemeManager's current theme.
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().applyThemeToView(emptyView, theme,
                    (theme1, tag, view) -> {
                        // Views tagged emptyButton get accent-coloured text and icon tint. They
                        // also get a DrawableFactory stroke background built from sizes of 100dp
                        // and 1dp, a colour chosen by isLightTheme and the theme fill colour.
                        if ("emptyButton".equals(tag)) {
                            TextView textView = (TextView) view;
                            textView.setTextColor(theme1.getAccentColor());
                            TextViewCompat.setCompoundDrawableTintList(
                                    textView,
                                    ColorStateList.valueOf(
                                            theme1.getAccentColor()));
                            ViewUtil.setBackground(view,
                                    DrawableFactory.createStrokeDrawable(
                                            DensityUtils.dp2px(
                                                    view.getContext(),
                                                    100),
                                            DensityUtils.dp2px(
                                                    view.getContext(),
                                                    1),
                                            theme1.isLightTheme() ? 436207616
                                                    : 872415231,
                                            theme1.getFillColor()));
                            return true;
                        } else if ("empty_image".equals(tag)) {
                            ImageViewCompat.setImageTintList((ImageView) view,
                                    ColorStateList.valueOf(
                                            theme1.isLightTheme() ? 855638016
                                                    : -2130706433));
                            return true;
                        }
                        return false;
                    });
        }
    }

    /**
     * 设置按钮点击监听器
     *
     * @param buttonListener 按钮点击监听器
     */
    public void setButtonListener(View.OnClickListener buttonListener) {
        // Read only by showEmpty when it first inflates the stub; a listener set later does not
        // reach a button that is already inflated.
        this.buttonListener = buttonListener;
    }

    /**
     * 设置按钮文本
     *
     * @param text 按钮文本
     */
    public void setButtonText(String text) {
        this.buttonText = text;
    }

    /**
     * 设置空状态图标
     *
     * @param resourceId 图标资源ID
     */
    public void setImageResource2(int resourceId) {
        this.imageRes = resourceId;
        if (emptyView != null) {
            ImageView imageView = emptyView
                    .findViewById(R.id.empty_image);
            // A resource id of 0 clears the image instead of loading a resource.
            if (this.imageRes != 0) {
                imageView.setImageResource(this.imageRes);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * 设置空状态文本
     *
     * @param text 文本内容
     */
    public void setText2(String text) {
        this.text = text;
        // Updates the shown text at once if the view exists, otherwise showEmpty applies it later;
        // here a null text is passed on to setText, while showEmpty skips it.
        if (emptyView != null) {
            ((TextView) emptyView.findViewById(R.id.empty_text))
                    .setText(this.text);
        }
    }

    /**
     * 设置空状态显示
     *
     * @param empty true 显示空状态视图，false 显示列表
     */
    public void setEmpty(boolean empty) {
        if (empty) {
            showEmpty();
        } else {
            showList();
        }
    }

    /**
     * 设置加载状态显示
     * 
     * <p>进度条会延迟 1 秒显示。
     *
     * @param loading true 显示加载进度条，false 隐藏进度条
     */
    public void setLoading(boolean loading) {
        if (progressBar != null) {
            // Any pending delayed show is cancelled first, so calling setLoading(true) twice
            // restarts the one-second delay instead of queuing two tasks.
            progressBar.removeCallbacks(showProgressRunnable);
            if (loading) {
                // 延迟显示进度条（1秒后）
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                // Once loading is switched off the reference is dropped, so every later setLoading
                // call does nothing.
                progressBar = null;
            }
        }
    }

    /**
     * 设置是否显示按钮
     *
     * @param showButton true 显示按钮，false 隐藏按钮
     */
    public void setShowButton(boolean showButton) {
        // Like the button text and listener, read only at first inflation in showEmpty.
        this.showButton = showButton;
    }

    /**
     * 设置是否显示额外文本
     *
     * @param showExtra true 显示额外文本，false 隐藏额外文本
     */
    public void setShowExtra(boolean showExtra) {
        // Read only at first inflation in showEmpty, where it sets the extra text visible or gone.
        this.showExtra = showExtra;
    }

    /**
     * 显示空状态视图
     * 
     * <p>如果空状态视图尚未创建，会创建并初始化它。
     * 会更新按钮、文本、图标等配置，并应用主题。
     */
    public void showEmpty() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, which is why this runs behind the null check
            // and its result is kept in emptyView.
            emptyView = viewStub.inflate();
            emptyLayout = emptyView
                    .findViewById(R.id.empty_linear_layout);
            emptyLayout.setVisibility(View.INVISIBLE);
            // Size changes of this layout drive onViewSizeChanged and its positioning.
            emptyLayout.setOnViewSizeChangeListener(this);

            TextView button = emptyView
                    .findViewById(R.id.empty_button);
            if (showButton) {
                if (buttonText != null) {
                    button.setText(buttonText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonListener != null) {
                    button.setOnClickListener(buttonListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }

            emptyView.findViewById(R.id.empty_text_extra)
                    .setVisibility(
                            showExtra ? View.VISIBLE : View.GONE);

            // A null text and an image id of 0 leave the layout's own defaults in place.
            if (text != null) {
                ((TextView) emptyView
                        .findViewById(R.id.empty_text))
                        .setText(text);
            }

            if (imageRes != 0) {

                ImageView imageView = emptyView
                        .findViewById(R.id.empty_image);
                imageView.setImageResource(imageRes);

            }

            // Falls back to the ThemeManager's current theme when applyTheme was never called.
            if (theme == null) {
                applyTheme(ThemeManager.getInstance().getCurrentTheme());
            } else {
                applyTheme(theme);
            }
        }
        // The swap is posted even when the view already existed, so repeated calls just re-apply
        // the visibilities.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /** Same as {@link #showEmpty()}. */
    public void show() {
        showEmpty();
    }

    /** Same as {@link #showList()}. */
    public void hide() {
        showList();
    }

    /** Same as {@link #setShowButton(boolean)}. */
    public void setButtonVisible(boolean visible) {
        setShowButton(visible);
    }

    /** Same as {@link #setButtonListener(View.OnClickListener)}. */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }

    /** Same as {@link #setImageResource2(int)}. */
    public void setEmptyImage(int resourceId) {
        setImageResource2(resourceId);
    }

    /** Same as {@link #setText2(String)}. */
    public void setEmptyText(String text) {
        setText2(text);
    }

    /** Same as {@link #setShowExtra(boolean)}: the empty view offers a rescan, with its hint. */
    public void setRescanMode(boolean rescanMode) {
        setShowExtra(rescanMode);
    }
}
