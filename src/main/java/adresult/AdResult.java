package adresult;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.prisario.adv.request.AdmobIdGroup;

/**
 * A loaded full-screen ad of a placement, ready to show once.
 */
public class AdResult {
    private final AdmobIdGroup group;
    private final Object ad;
    /**
     * Set by the reward listener during the show and read when the ad is dismissed.
     */
    private boolean rewarded;

    private AdResult(AdmobIdGroup group, Object ad) {
        this.group = group;
        this.ad = ad;
    }

    public static AdResult create(Context context, AdmobIdGroup group, Object ad) {
        return new AdResult(group, ad);
    }

    public AdmobIdGroup getGroup() {
        return group;
    }

    /**
     * Shows the ad over the activity. onClosed runs when it is closed; for a rewarded ad only when
     * the user earned the reward.
     */
    public void show(Activity activity, Runnable onClosed) {
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad closed before the reward never runs onClosed.
                if (onClosed != null && (!(ad instanceof RewardedAd) || rewarded)) {
                    onClosed.run();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // an ad that can't show ends as a closed one does
                onAdDismissedFullScreenContent();
            }
        };
        // The callback is attached before show so no dismissal is missed. An ad of any other type
        // shows nothing and never runs onClosed.
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).setFullScreenContentCallback(callback);
            ((InterstitialAd) ad).show(activity);
        } else if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).setFullScreenContentCallback(callback);
            ((RewardedAd) ad).show(activity, item -> rewarded = true);
        } else if (ad instanceof AppOpenAd) {
            ((AppOpenAd) ad).setFullScreenContentCallback(callback);
            ((AppOpenAd) ad).show(activity);
        }
    }
}
