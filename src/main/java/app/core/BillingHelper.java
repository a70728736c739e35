/*
 * Links in-app billing to ads and playback. initBillingClient registers one subscription and one
 * lifetime product, sets ItemHeightUtil.adFlag from the current purchase state and subscribes the
 * shared listener. When a product becomes purchased while ads are on, the listener turns the flag
 * off, re-runs AdManager.initAds and asks the audio controller to refresh. showPrivacyPolicy opens
 * the policy screen with a white background, black text and white button text.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prisario.privacy.PrivacyPolicyActivity;

import app.audio.AudioController;

import event.RefreshEvent;

import consent.PrivacyPolicyBuilder;

import app.billing.BillingManager;
import billing.ProductConfig;
import billing.ProductListBuilder;
import billing.PurchaseStateListener;

import util.AppConfig;

import config.ItemHeightUtil;

public abstract class BillingHelper {
    /**
     * Runs on every product change, and every change sends a RefreshEvent. The ad flag only flips
     * from true to false, so initAds re-runs at most once until initBillingClient sets the flag
     * again.
     */
    private static final PurchaseStateListener stateListener = (change, productInfo) -> {
        if (AppConfig.debug) {
            AppConfig.log("MusicBillingHelper", "onProductInfoChanged: change=" + change + " productInfo=" + productInfo);
        }
        if (ItemHeightUtil.adFlag && productInfo.isPurchased()) {
            ItemHeightUtil.adFlag = false;
            AdManager.initAds();
        }
        AudioController.getInstance().dispatchEvent(new RefreshEvent());
    };

    // 购买商品
    public static void purchase(Activity activity, String productId) {
        BillingManager.getInstance().purchase(activity, productId);
    }

    public static void initBillingClient() {
        // Once billing reports ready, the product query, flag update and listener registration are
        // all skipped.
        if (BillingManager.getInstance().isReady()) {
            return;
        }
        // 初始化内购
        BillingManager.getInstance().queryProducts(
                ProductListBuilder.newBuilder()
                        .addProduct(ProductConfig
                                .subscription("musickg_subs_month", "musickg-subs-month-case1", "musickg-subs-month-case1"))
                        .addProduct(ProductConfig
                                .inApp("musickg_lifetime_vip_case1")));
        // Ads stay enabled only while no purchase is recorded.
        ItemHeightUtil.adFlag = !BillingManager.getInstance().hasPurchase();
        BillingManager.getInstance().getStateNotifier().addListener(stateListener);
    }

    @SuppressWarnings("SameParameterValue")
    public static void showPrivacyPolicy(Activity activity, int titleRes, String content, String agreeText, String disagreeText, String url) {
        // titleRes is resolved through the activity, so it must be a string resource id.
        PrivacyPolicyActivity.open(activity, new PrivacyPolicyBuilder()
                .setTitle(activity.getString(titleRes))
                .setContent(content)
                .setAgreeText(agreeText)
                .setDisagreeText(disagreeText)
                .setUrl(url)
                .setBackground(new ColorDrawable(Color.WHITE))
                .setTextColor(Color.BLACK)
                .setButtonTextColor(Color.WHITE));
    }

}
