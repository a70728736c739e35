package com.google.android.gms.ads;

import android.content.Context;

import java.util.List;

import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;

/**
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads): no ad
 * network is reached, so preloading never fills a buffer; each configuration is reported as
 * exhausted, and the ad classes report no ad available.
 */
public class MobileAds {
    /**
     * Does nothing here, unlike the real SDK initialization.
     */
    public static void initialize(Context context) {
    }

    public static boolean startPreload(Context context, List<PreloadConfiguration> configurations, PreloadCallback callback) {
        for (PreloadConfiguration configuration : configurations) {
            callback.onAdsExhausted(configuration);
        }
        return true;
    }
}
