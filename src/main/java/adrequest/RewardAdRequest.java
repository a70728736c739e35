package adrequest;

import adconfig.AdRequestBuilder;

/**
 * A rewarded ad; the callback is the reward: it runs when the user watched the ad to its end, or
 * at once when no ad can be shown.
 */
public class RewardAdRequest {
    private AdRequestBuilder request;
    private Runnable callback;

    public RewardAdRequest setRequest(AdRequestBuilder request) {
        this.request = request;
        return this;
    }

    public AdRequestBuilder getRequest() {
        return request;
    }

    public RewardAdRequest setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returned as is, possibly null, with no null-safe runner like the one InterstitialAdRequest
     * has.
     */
    public Runnable getCallback() {
        return callback;
    }
}
