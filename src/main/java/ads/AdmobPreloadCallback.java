/*
 * Delivers ads preloaded by the Google Mobile Ads SDK to a listener that is waiting for them. When
 * the SDK reports ads ready for a unit, the work is posted to the main thread with a 100 ms delay.
 * There the unit id is mapped back to its group, and an ad is polled only if the manager reports
 * that group name as waiting. The ad is then wrapped in an AdResult for that group's listener.
 * Exhaustion reports are ignored.
 */
package ads;

import android.util.Log;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import adresult.AdResult;

import util.AppConfig;
import util.MainThread;

class AdmobPreloadCallback implements PreloadCallback {
    final AdmobPreloadManager manager;

    AdmobPreloadCallback(AdmobPreloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdsAvailable(final PreloadConfiguration preloadConfiguration) {
        MainThread.getInstance().postDelayed(() -> {
            AdmobIdGroup id = RequestBuilder.findGroupByUnitId(preloadConfiguration.getAdUnitId());
            if (AppConfig.DEBUG && id != null) {
                Log.v("AdvManager", "Google onAdsAvailable :" + id.getName());
            }
            // An unknown unit id, or a group nobody waits for, leaves the buffered ad unpolled so
            // obtainAd can still take it later.
            if (id != null && manager.isWaiting(id.getName())) {
                Object findLoadedAd = manager.findLoadedAd(id);
                if (findLoadedAd != null) {
                    AdResult preLoadSuccess = AdResult.create(manager.getContext(), id, findLoadedAd);
                    AdProvider.AdResultListener adResultListener = manager.getListener(id.getName());
                    if (adResultListener != null) {
                        adResultListener.onAdResult(preLoadSuccess);
                    }
                }
            }
        }, 100L);
    }

    @Override
    public void onAdsExhausted(PreloadConfiguration preloadConfiguration) {
    }
}
