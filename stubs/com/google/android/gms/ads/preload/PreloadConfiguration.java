/*
 * Names an ad unit and format to preload and how many ads to buffer.
 */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

/** Stand-in for Google Mobile Ads' PreloadConfiguration: which ad unit to keep ads of, and how many. */
public class PreloadConfiguration {
    private final String adUnitId;
    private final AdFormat adFormat;
    private final int bufferSize;

    private PreloadConfiguration(String adUnitId, AdFormat adFormat, int bufferSize) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.bufferSize = bufferSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public static final class Builder {
        private final String adUnitId;
        private final AdFormat adFormat;
        private int bufferSize = 1;

        public Builder(String adUnitId, AdFormat adFormat) {
            this.adUnitId = adUnitId;
            this.adFormat = adFormat;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * The request is dropped, unlike the real builder.
         */
        public Builder setAdRequest(AdRequest adRequest) {
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(adUnitId, adFormat, bufferSize);
        }
    }
}
