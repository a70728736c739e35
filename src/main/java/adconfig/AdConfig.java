package adconfig;

import com.google.android.gms.ads.AdRequest;

/**
 * Settings of the ad service: how many ads each unit keeps loaded, and the request they load with.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    /**
     * One loaded ad is kept per unit.
     */
    private final int bufferSize = 1;

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new plain request on each call, with no extras.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
