package ads;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adresult.AdResult;
import com.prisario.adv.request.AdmobIdGroup;
import util.AppContext;

/**
 * An ad network behind the ad service: preloads the placements and gives out a loaded ad. A
 * listener set for a placement name is told when an ad of it becomes available.
 */
public abstract class BaseAdvManager implements AdProvider {
    /**
     * One listener per placement name; setting another listener replaces the first.
     */
    private final Map<String, AdResultListener> listeners = new HashMap<>();

    public Context getContext() {
        return AppContext.get().getContext();
    }

    public abstract boolean isAdLoaded(AdmobIdGroup group);

    public abstract void preloadAd(String name);

    /** Preloads the given AdmobIdGroups; force skips the throttle. */
    public abstract void preloadAds(List groups, boolean force);

    /** A loaded ad of the named placement, taken out of the buffer, or null when none is loaded. */
    public abstract AdResult obtainAd(String name);

    public void setListener(String name, AdResultListener listener) {
        listeners.put(name, listener);
    }

    public void removeListener(String name) {
        listeners.remove(name);
    }

    /**
     * Waiting means a listener is set, whether or not an ad is loaded yet.
     */
    public boolean isWaiting(String name) {
        return listeners.containsKey(name);
    }

    public AdResultListener getListener(String name) {
        return listeners.get(name);
    }
}
