package ads;

import adresult.AdResult;

/**
 * Gives out loaded ads.
 */
public interface AdProvider {
    /** Waits for an ad of one placement. */
    interface AdResultListener {
        /**
         * Receives the loaded ad of the placement; getGroup tells which id group it came from.
         */
        void onAdResult(AdResult result);
    }
}
