/*
 * Preloads AdMob interstitial, rewarded and app-open ads through the SDK's preload API and hands
 * out ready ads on request. preloadAds rebuilds the list of preload configurations from the given
 * groups and may start a preload. preloadAd restarts a preload with the last list built. Both
 * share lastPreloadTime, so automatic starts happen at most once per 30 s of elapsed realtime.
 * obtainAd and the callback both take ads through findLoadedAd, which polls the SDK buffer for the
 * group's format.
 */
package ads;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adconfig.AdConfig;

import adresult.AdResult;

import util.AppConfig;

public class AdmobPreloadManager extends BaseAdvManager {
    /**
     * Elapsed-realtime timestamp of the last preload start. It is set even when the start threw.
     * It begins at 0, so the first start passes once the device has been up 30 s.
     */
    private long lastPreloadTime;
    private final PreloadCallback preloadCallback;
    /**
     * PreloadConfiguration objects built by the latest preloadAds call. They are reused by every
     * later preloadAd call until preloadAds replaces them.
     */
    private final List pendingConfigs = new ArrayList();

    public AdmobPreloadManager() {
        preloadCallback = new AdmobPreloadCallback(this);
    }

    /**
     * Group types 2, 5 and 6 are polled as interstitial, rewarded and app-open ads respectively.
     * Any other type, or no ad available, gives null.
     */
    final Object findLoadedAd(AdmobIdGroup admobIdGroup) {
        if (admobIdGroup.getType() == 2) {
            if (InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return InterstitialAd.pollAd(getContext(), admobIdGroup.getId());
            }
        } else if (admobIdGroup.getType() == 5) {
            if (RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
                return RewardedAd.pollAd(getContext(), admobIdGroup.getId());
            }
        } else if (admobIdGroup.getType() == 6 && AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId())) {
            return AppOpenAd.pollAd(getContext(), admobIdGroup.getId());
        }
        return null;
    }

    @Override
    public boolean isAdLoaded(AdmobIdGroup admobIdGroup) {
        if (admobIdGroup.getType() == 2) {
            return InterstitialAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        if (admobIdGroup.getType() == 5) {
            return RewardedAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        if (admobIdGroup.getType() == 6) {
            return AppOpenAd.isAdAvailable(getContext(), admobIdGroup.getId());
        }
        return false;
    }

    @Override
    public void preloadAd(String name) {
        if (pendingConfigs.isEmpty()) return;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - lastPreloadTime < 30000) return;
        if (AppConfig.DEBUG) {
            Log.v("AdvManager", "Google preloadAdmobAd2 :" + name);
        }
        try {
            MobileAds.startPreload(getContext(), pendingConfigs, preloadCallback);
        } catch (Exception | Error e) {
            AppConfig.logError("AdvManager", e);
        }
        lastPreloadTime = elapsedRealtime;
    }

    @Override
    public void preloadAds(List list, boolean force) {
        // The list is replaced even when the throttle below skips the start, so a later preloadAd
        // uses these newest configurations.
        pendingConfigs.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            AdmobIdGroup admobIdGroup = (AdmobIdGroup) it.next();
            pendingConfigs.add(new PreloadConfiguration.Builder(admobIdGroup.getId(), admobIdGroup.getAdFormat()).setBufferSize(AdConfig.getInstance().getBufferSize()).setAdRequest(AdConfig.createAdRequest()).build());
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // force skips both the empty check and the 30 s throttle. Without force, a start 29999 ms
        // after the last one is skipped.
        if (force || (!pendingConfigs.isEmpty() && elapsedRealtime - lastPreloadTime >= 30000)) {
            if (AppConfig.DEBUG) {
                StringBuilder sb = new StringBuilder();
                for (Object obj : list) {
                    sb.append(((AdmobIdGroup) obj).getName());
                    sb.append(", ");
                }
                Log.v("AdvManager", "Google preloadAdmobAd :" + sb);
            }
            try {
                MobileAds.startPreload(getContext(), pendingConfigs, preloadCallback);
            } catch (Exception | Error e) {
                AppConfig.logError("AdvManager", e);
            }
            lastPreloadTime = elapsedRealtime;
        }
    }

    @Override
    public AdResult obtainAd(String name) {
        AdmobIdGroup group = RequestBuilder.findGroupByName(name);
        if (group == null) {
            return null;
        }
        Object findLoadedAd = findLoadedAd(group);
        if (findLoadedAd != null) {
            // Polling has just taken one ad. If that left the group with none, a refill is
            // requested, and it is still subject to the 30 s throttle.
            if (!isAdLoaded(group)) {
                preloadAd(name);
            }
            return AdResult.create(getContext(), group, findLoadedAd);
        }
        return null;
    }
}
