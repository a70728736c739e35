package com.prisario.adv.request;

import com.google.android.gms.ads.AdFormat;

/**
 * One ad placement: its name in the app, its AdMob unit id and its kind (1 banner, 2
 * interstitial, 3 native, 4 native banner, 5 rewarded, 6 app open).
 */
public class AdmobIdGroup {
    private final String name;
    private final String id;
    private final int type;

    public AdmobIdGroup(String name, String id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Kinds 3 and 4, and any other number, give NATIVE.
     */
    public AdFormat getAdFormat() {
        switch (type) {
            case 2:
                return AdFormat.INTERSTITIAL;
            case 5:
                return AdFormat.REWARDED;
            case 6:
                return AdFormat.APP_OPEN_AD;
            case 1:
                return AdFormat.BANNER;
            default:
                return AdFormat.NATIVE;
        }
    }
}
