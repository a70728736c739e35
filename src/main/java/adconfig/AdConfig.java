package adconfig;

import com.google.android.gms.ads.AdRequest;

/**
 * Settings of the ad service: how many ads each unit keeps loaded, and the banner options.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    private int bufferSize = 1;
    private boolean adjustBannerHeight;
    private int bannerLimit;

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Whether banners take their own height, and how many banner slots a list may hold. */
    public void setBanner(boolean adjustHeight, int limit) {
        this.adjustBannerHeight = adjustHeight;
        this.bannerLimit = limit;
    }

    public boolean isAdjustBannerHeight() {
        return adjustBannerHeight;
    }

    public int getBannerLimit() {
        return bannerLimit;
    }
}
