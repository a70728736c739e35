package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.ads.MobileAds;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adrequest.InterstitialAdRequest;
import adrequest.RewardAdRequest;
import adresult.AdResult;
import config.ItemHeightUtil;

/**
 * The app's ads: preloads the placements through AdMob while ads are on (no purchase), and shows a
 * loaded full-screen ad when asked. When no ad is loaded, or ads are off, the caller's callback
 * runs at once, so the app always goes on. The enter ad (app open) is shown when the app was
 * opened from the launcher, unless hidden.
 */
public class AdService {
    private static final String MAIN = "ADMOB_INTERSTITIAL_MAIN";
    private static final String EXIT = "ADMOB_INTERSTITIAL_EXIT";
    private static final String REWARD = "ADMOB_REWARD";
    private static final String APP_OPEN = "ADMOB_APP_OPEN";
    private static final AdService INSTANCE = new AdService();

    private final AdmobPreloadManager manager = new AdmobPreloadManager();
    private AdConfigBuilder config = new AdConfigBuilder();
    /**
     * Held weakly so a screen that has gone away is not kept alive by the service. It is empty
     * until a screen resumes, and nothing is shown over an empty reference.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean hideEnterAd;
    private boolean enterAdPending;

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the held screen is cleared. If the next screen resumes before this pause
            // arrives, the newer screen must be kept.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static AdService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfigBuilder builder) {
        config = builder;
        MobileAds.initialize(context);
        Application application = (Application) context.getApplicationContext();
        // Unregistering first keeps a second init from adding the tracker twice, which would track
        // every screen twice.
        application.unregisterActivityLifecycleCallbacks(tracker);
        application.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * Starts (or, once ads are off, stops) preloading: the configured placements and the
     * full-screen ones the service shows itself.
     */
    public void start() {
        List<Object> groups = new ArrayList<>();
        if (ItemHeightUtil.adFlag) {
            // The LinkedHashSet keeps the configured order and drops repeats, so a placement that
            // is configured and also used here is asked for once.
            Set<String> names = new LinkedHashSet<>(config.placement.placements);
            names.add(MAIN);
            names.add(EXIT);
            names.add(REWARD);
            names.add(APP_OPEN);
            for (String name : names) {
                AdmobIdGroup group = RequestBuilder.findGroupByName(name);
                // Names without an id group are skipped rather than passed on as null.
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        manager.preloadAds(groups, true);
        // The enter ad listener is set again so a pending enter ad waits for this preload.
        if (enterAdPending) {
            waitForEnterAd();
        }
    }

    public boolean isEnterAdHidden() {
        return hideEnterAd;
    }

    public void setHideEnterAd(boolean hide) {
        this.hideEnterAd = hide;
    }

    public void setEnterAdPending(boolean pending) {
        this.enterAdPending = pending;
        if (pending) {
            waitForEnterAd();
        } else {
            manager.removeListener(APP_OPEN);
        }
    }

    /** The enter ad shows over the current screen as soon as one loads, while still pending. */
    private void waitForEnterAd() {
        manager.setListener(APP_OPEN, result -> {
            // The listener is removed before anything else, so it fires once. If the checks below
            // fail, that load is not shown, and pending keeps its value.
            manager.removeListener(APP_OPEN);
            Activity activity = currentActivity.get();
            if (enterAdPending && !hideEnterAd && canShowOver(activity)) {
                // Pending is cleared before showing, so showPendingAd cannot show the enter ad a
                // second time.
                enterAdPending = false;
                result.show(activity, null);
            }
        });
    }

    private boolean canShowOver(Activity activity) {
        // Ads must be on, the screen must exist and not be finishing, the configured filter must
        // accept it, and its class must not be excluded.
        return ItemHeightUtil.adFlag && activity != null && !activity.isFinishing()
                && config.activity.filter.accept(activity) && !config.exclude.activities.contains(activity.getClass());
    }

    /**
     * Shows the named placement's ad over the request's activity, then runs its callback; the
     * callback runs at once when nothing is shown.
     */
    public void showAd(String name, InterstitialAdRequest request) {
        Activity activity = request.getActivity();
        // Both the screen and the request must allow the ad. Otherwise nothing is taken from the
        // buffer.
        if (canShowOver(activity) && request.isAllowed()) {
            AdResult result = manager.obtainAd(name);
            if (result != null) {
                // onShown is called before show, so the request is marked as shown even if the ad
                // closes at once.
                request.onShown();
                result.show(activity, request::runCallback);
                return;
            }
            // When no ad is loaded, one is asked for next time, and the callback still runs below.
            manager.preloadAd(name);
        }
        request.runCallback();
    }

    /** The reward (callback) is given when the ad was watched, or at once when no ad is shown. */
    public void showRewardAd(Activity activity, RewardAdRequest request) {
        if (canShowOver(activity)) {
            AdResult result = manager.obtainAd(REWARD);
            if (result != null) {
                // The request's callback may be null here; then nothing runs after the ad.
                result.show(activity, request.getCallback());
                return;
            }
            manager.preloadAd(REWARD);
        }
        if (request.getCallback() != null) {
            request.getCallback().run();
        }
    }

    /** The main interstitial over the screen in front. */
    public void showMainAd() {
        Activity activity = currentActivity.get();
        if (activity != null) {
            showAd(MAIN, new InterstitialAdRequest(activity));
        }
    }

    /** Debug builds show the main ad at once to check the set-up. */
    public void showTestAd() {
        showMainAd();
    }

    /** Shows the pending enter ad over the activity, if any, then runs the callback. */
    public void showPendingAd(Activity activity, Runnable callback) {
        if (enterAdPending && !hideEnterAd) {
            enterAdPending = false;
            // The listener is dropped, so an enter ad that loads later is not shown over this one.
            manager.removeListener(APP_OPEN);
            showAd(APP_OPEN, new InterstitialAdRequest(activity).setCallback(callback));
        } else if (callback != null) {
            callback.run();
        }
    }

    /** Once the user touches a screen, a still pending enter ad would interrupt: it is dropped. */
    public void dispatchTouchAd(Activity activity, MotionEvent ev) {
        // Only a finger down counts. Once pending is false, later touches do nothing.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && enterAdPending) {
            setEnterAdPending(false);
        }
    }
}
