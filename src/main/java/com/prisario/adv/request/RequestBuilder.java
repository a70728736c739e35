package com.prisario.adv.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's ad placements by name. The unit ids are Google's published sample units, which serve
 * test ads only.
 */
public class RequestBuilder {
    /**
     * Insertion order is kept, so findGroupByUnitId scans in the order the entries are added
     * below.
     */
    private static final Map<String, AdmobIdGroup> GROUPS = new LinkedHashMap<>();

    static {
        add("ADMOB_BANNER", "ca-app-pub-3940256099942544/6300978111", 1);
        add("ADMOB_NATIVE_BANNER", "ca-app-pub-3940256099942544/2247696110", 4);
        // Shares its unit with ADMOB_NATIVE_BANNER, so a lookup by unit id gives
        // ADMOB_NATIVE_BANNER.
        add("ADMOB_NATIVE", "ca-app-pub-3940256099942544/2247696110", 3);
        add("ADMOB_INTERSTITIAL_MAIN", "ca-app-pub-3940256099942544/1033173712", 2);
        // The three interstitial names share one unit; a lookup by that unit gives
        // ADMOB_INTERSTITIAL_MAIN.
        add("ADMOB_INTERSTITIAL_EXIT", "ca-app-pub-3940256099942544/1033173712", 2);
        add("ADMOB_INTERSTITIAL_FEATURES", "ca-app-pub-3940256099942544/1033173712", 2);
        add("ADMOB_REWARD", "ca-app-pub-3940256099942544/5224354917", 5);
        add("ADMOB_APP_OPEN", "ca-app-pub-3940256099942544/9257395921", 6);
    }

    /**
     * A repeated name replaces the earlier entry but keeps its place in the order.
     */
    private static void add(String name, String id, int type) {
        GROUPS.put(name, new AdmobIdGroup(name, id, type));
    }

    /**
     * Null for an unknown name.
     */
    public static AdmobIdGroup findGroupByName(String name) {
        return GROUPS.get(name);
    }

    /** Several placements may share a unit; the first one listed is returned. */
    public static AdmobIdGroup findGroupByUnitId(String unitId) {
        for (AdmobIdGroup group : GROUPS.values()) {
            // Returns null when no placement has this unit id; a null unitId matches none.
            if (group.getId().equals(unitId)) {
                return group;
            }
        }
        return null;
    }
}
