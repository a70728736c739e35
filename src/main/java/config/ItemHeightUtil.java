package config;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.billing.BillingManager;
import app.sort.MusicCategorySortPopup;
import app.sort.MusicSetSortPopup;
import billing.ProductEntry;
import skin.Theme;
import util.DensityUtils;

/**
 * App-wide switches and the shared list-row, select-box and screen style values.
 */
public abstract class ItemHeightUtil {
    /**
     * Whether the widget screen shows the settings menu; it only holds the app wall entry.
     */
    public static final boolean ENABLE_MENU = false;
    /**
     * Whether ads are on: true until a purchase is found (set by BillingHelper).
     */
    public static boolean adFlag = true;
    public static boolean showAds = true;
    /**
     * The app wall (gift) service is not available in this build.
     */
    public static boolean appWallEnabled = false;
    public static boolean showAppWall = false;
    public static boolean showHotApp = false;
    public static boolean billingEnabled = true;

    private static final String FEEDBACK_EMAIL = "feedback@example.com";
    private static final String MONTHLY_PRODUCT_ID = "musickg_subs_month";

    public static String getFeedbackEmail() {
        return FEEDBACK_EMAIL;
    }

    /**
     * The monthly subscription's price as the store shows it, "" until its details are loaded.
     */
    public static String getPrice() {
        ProductEntry product = BillingManager.getInstance().getProduct(MONTHLY_PRODUCT_ID);
        return product != null && product.isInfoLoaded() ? product.getPrice() : "";
    }

    /**
     * Joins the non-empty parts with a space, for a search query such as "title artist".
     */
    public static String combine(String first, String second) {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{first, second}) {
            if (part != null && !part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * The height of a song or set row, 64dp.
     */
    public static int getItemHeight(Context context) {
        return DensityUtils.dp2px(context, 64);
    }

    /**
     * The tint of an unchecked select box or icon: dark grey on light themes, light grey on dark
     * ones.
     */
    public static int getUncheckedColor(boolean light) {
        return light ? 0x8A000000 : 0x8AFFFFFF;
    }

    public static int getItemHeight(boolean light) {
        return getUncheckedColor(light);
    }

    public static int getIconColor(boolean light) {
        return getUncheckedColor(light);
    }

    public static int getSelectBoxIcon(boolean light) {
        return getUncheckedColor(light);
    }

    /**
     * The unchecked tint made from a theme color: the color at the same 54% alpha.
     */
    public static int getItemHeight(int color) {
        return ColorUtils.setAlphaComponent(color, 0x8A);
    }

    public static int getCheckSize(int color) {
        return getItemHeight(color);
    }

    /**
     * The style resource a themed screen uses.
     */
    public static int getStyleForTheme(Activity activity, Theme theme) {
        return R.style.AppTheme;
    }

    public static int getItemHeight(Activity activity, Theme theme) {
        return getStyleForTheme(activity, theme);
    }

    /**
     * A status bar that matches the toolbar.
     */
    public static int getColor(Activity activity, Theme theme) {
        return theme.getToolbarColor();
    }

    public static int getStatusBarColor(Activity activity, Theme theme) {
        return theme.getThemeColor();
    }

    public static int getNavigationBarColor(Activity activity, Theme theme) {
        return theme.getBackgroundColor();
    }

    /**
     * The sort popup for the shown set, dropped down under the anchor.
     */
    public static void showMusicSetPopup(BaseActivity activity, MusicSet musicSet, View anchor) {
        new MusicSetSortPopup(activity, musicSet, true, true).show(anchor);
    }

    /**
     * The folder sort popup (type -6).
     */
    public static void showMusicSortPopup(BaseActivity activity, View anchor) {
        new MusicCategorySortPopup(activity, -6, true).show(anchor);
    }
}
