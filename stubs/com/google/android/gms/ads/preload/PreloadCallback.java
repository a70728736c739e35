package com.google.android.gms.ads.preload;

/** Stand-in for Google Mobile Ads' PreloadCallback. */
public interface PreloadCallback {
    void onAdsAvailable(PreloadConfiguration preloadConfiguration);

    void onAdsExhausted(PreloadConfiguration preloadConfiguration);
}
