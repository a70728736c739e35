package adrequest;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad shown when the user opens a feature. Per feature group (the tag) it shows at most maxShow
 * times in a run of the app, and not again within interval seconds of the last one.
 */
public class FeatureAdRequest extends InterstitialAdRequest {
    /**
     * Static, so all requests with the same tag share their counts and times for the life of the
     * process.
     */
    private static final Map<String, Integer> SHOW_COUNTS = new HashMap<>();
    private static final Map<String, Long> LAST_SHOW = new HashMap<>();
    private final String tag;
    /**
     * By default there is no cap, and an interval of 0 means no wait.
     */
    private int maxShow = Integer.MAX_VALUE;
    private int interval;

    public FeatureAdRequest(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
    }

    public FeatureAdRequest setMaxShow(int maxShow) {
        this.maxShow = maxShow;
        return this;
    }

    public FeatureAdRequest setInterval(int seconds) {
        this.interval = seconds;
        return this;
    }

    @Override
    public boolean isAllowed() {
        Integer count = SHOW_COUNTS.get(tag);
        Long last = LAST_SHOW.get(tag);
        // elapsedRealtime is unaffected by changes to the wall clock. The 1000L keeps the product
        // a long; for example, 30 s gives 30000 ms.
        return (count == null || count < maxShow)
                && (last == null || SystemClock.elapsedRealtime() - last >= interval * 1000L);
    }

    @Override
    public void onShown() {
        Integer count = SHOW_COUNTS.get(tag);
        SHOW_COUNTS.put(tag, count == null ? 1 : count + 1);
        // Both maps change only here, so a request counts only once onShown is called.
        LAST_SHOW.put(tag, SystemClock.elapsedRealtime());
    }
}
