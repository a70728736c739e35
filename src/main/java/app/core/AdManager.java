/*
 * Gathers the app's ad entry points as static helpers that build request objects and hand them to
 * the AdService singleton. initAdsAndBilling sets things up in order: billing first, then the gift
 * manager, then ad placements and filters, plus a test ad in debug builds. The only state held
 * here is interstitialPending. setInterstitialPending raises it, the main and exit interstitial
 * methods lower it, and showPendingInterstitial consumes it once. The rate, reward and exit flows
 * pass the current theme id, so their screens follow the app theme.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.base.BaseActivity;

import ads.AdConfigBuilder;
import ads.AdService;

import consent.ConsentCallback;
import consent.ConsentDialog;
import consent.ConsentOptions;

import dialog.RateDialog;
import theme.ThemeManager;

import adconfig.AdRequestBuilder;

import util.AppConfig;

import adrequest.ExitAdRequest;
import adrequest.FeatureAdRequest;
import adrequest.InterstitialAdRequest;
import adrequest.RewardAdRequest;

import gift.GiftConfig;
import gift.GiftManager;

import config.ItemHeightUtil;
import purchase.PurchaseHelper;

public abstract class AdManager {
    /**
     * Raised by setInterstitialPending and cleared before any main or exit interstitial, so
     * showPendingInterstitial shows a deferred ad at most once.
     */
    private static boolean interstitialPending = false;

    /**
     * Only intents recognised as enter-ad intents can mark the enter ad pending. Nothing is marked
     * while AdService reports the enter ad hidden.
     */
    public static void checkEnterAdIntent(Intent intent) {
        if (!EnterAdIntent.isEnterAd(intent)) {
            return;
        }
        if (!AdService.getInstance().isEnterAdHidden()) {
            AdService.getInstance().setEnterAdPending(true);
        }
    }

    public static void applyHideEnterAd(Intent intent) {
        // A null intent and a missing extra both count as false, so the enter ad is unhidden
        // unless the launching intent asks for it to be hidden.
        boolean hideEnterAd = intent != null && intent.getBooleanExtra("hideEnterAd", false);
        AdService.getInstance().setHideEnterAd(hideEnterAd);
    }

    public static void showAdConsent(Activity activity) {
        ConsentDialog.show(activity, new ConsentOptions().setShowForm(true).setCallback(new ConsentCallback() {
            @Override
            public void onResult(int result) {
                // Result 0 shows the main ad and result 1 opens the purchase screen. Any other
                // result does nothing.
                if (result == 0) {
                    AdService.getInstance().showMainAd();
                } else if (result == 1) {
                    new PurchaseHelper().showPurchase();
                }
            }
        }));
    }

    public static void initAds() {
        AdService.getInstance().start();
        GiftManager.getInstance().load();
    }

    public static void showRateDialog(Activity activity) {
        RateDialog.show(activity, new AdRequestBuilder().setTheme(ThemeManager.getInstance().getCurrentTheme().getThemeId()), false, false, null);
    }

    public static void showRewardAd(Activity activity, Runnable callback) {
        AdService.getInstance().showRewardAd(activity, new RewardAdRequest().setRequest(new AdRequestBuilder().setTheme(ThemeManager.getInstance().getCurrentTheme().getThemeId())).setCallback(callback));
    }

    public static void initAdsAndBilling(Context context) {
        // Billing runs first, so ItemHeightUtil.adFlag already reflects stored purchases whenever
        // the banner lambda below reads it.
        BillingHelper.initBillingClient();
        GiftManager.getInstance().init(context, new GiftConfig().setDebug(AppConfig.debug));
        // Banner height adjustment follows adFlag. Only BaseActivity instances pass the activity
        // filter, four placement names are registered, and the feedback screen is excluded.
        AdService.getInstance().init(context, new AdConfigBuilder()
                .bannerConfig(config -> config.setAdjustHeight(ItemHeightUtil.adFlag).setLimit(6, false))
                .activityConfig(activityConfig -> activityConfig.setActivityFilter(activity -> activity instanceof BaseActivity))
                .placementConfig(placementConfig -> placementConfig
                        .addPlacement("ADMOB_NATIVE_BANNER")
                        .addPlacement("ADMOB_INTERSTITIAL_FEATURES")
                        .addPlacement("ADMOB_BANNER")
                        .addPlacement("ADMOB_NATIVE"))
                .excludeConfig(excludeConfig -> excludeConfig
                        .excludeActivity(ActivityFeedback.class)));
        if (AppConfig.debug) {
            AdService.getInstance().showTestAd();
        }
    }

    public static void dispatchTouchAd(Activity activity, MotionEvent ev) {
        AdService.getInstance().dispatchTouchAd(activity, ev);
    }

    public static void setInterstitialPending(boolean pending) {
        interstitialPending = pending;
    }

    public static void showMainInterstitial(Activity activity, Runnable callback) {
        // Clearing the pending flag first keeps showPendingInterstitial from showing a second
        // interstitial after this one.
        setInterstitialPending(false);
        AdService.getInstance().showAd("ADMOB_INTERSTITIAL_MAIN", new InterstitialAdRequest(activity).setCloseable(false).setCallback(callback));
    }

    public static void showExitInterstitial(Activity activity, Runnable callback) {
        setInterstitialPending(false);
        AdService.getInstance().showAd("ADMOB_INTERSTITIAL_EXIT", new ExitAdRequest(activity).setRequest(new AdRequestBuilder().setTheme(ThemeManager.getInstance().getCurrentTheme().getThemeId())).setCallback(callback));
        // Runs after the exit ad is requested, so no enter ad is left queued while the user is
        // leaving.
        AdService.getInstance().setEnterAdPending(false);
    }

    public static void showFeaturesAdDefault(Activity activity, boolean checkCloseCount) {
        // Passes a null callback, so nothing runs after the ad closes.
        showFeaturesInterstitial(activity, checkCloseCount, null);
    }

    public static void showFeaturesInterstitial(Activity activity, boolean checkCloseCount, Runnable callback) {
        // Limits this request to one showing with an interval of 20, and tags it with the "music"
        // key.
        AdService.getInstance().showAd("ADMOB_INTERSTITIAL_FEATURES", new FeatureAdRequest(activity, "music").setMaxShow(1).setInterval(20).setCallback(callback));
    }

    public static void showPendingInterstitial(Activity activity) {
        if (!interstitialPending) {
            return;
        }
        // The flag is cleared before the ad is requested, so calling this again shows nothing
        // until setInterstitialPending(true) runs again.
        interstitialPending = false;
        AdService.getInstance().showPendingAd(activity, null);
    }
}
