package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

/** Stand-in for Google Mobile Ads' InterstitialAd with its preload API: no ad is ever available. */
public abstract class InterstitialAd {
    public static boolean isAdAvailable(Context context, String adUnitId) {
        return false;
    }

    public static InterstitialAd pollAd(Context context, String adUnitId) {
        return null;
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
