/*
 * Adds to the interstitial request an AdRequestBuilder of options, null until setRequest stores
 * one; the setter returns this so calls chain.
 */
package adrequest;

import android.app.Activity;

import adconfig.AdRequestBuilder;

/**
 * The ad shown when the user leaves the app.
 */
public class ExitAdRequest extends InterstitialAdRequest {
    private AdRequestBuilder request;

    public ExitAdRequest(Activity activity) {
        super(activity);
    }

    public ExitAdRequest setRequest(AdRequestBuilder request) {
        this.request = request;
        return this;
    }

    public AdRequestBuilder getRequest() {
        return request;
    }
}
