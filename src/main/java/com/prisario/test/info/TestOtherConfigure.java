/*
 * Holds a set of debug, ad and statistics flags plus two lists of ad names, and converts them to
 * and from a JSONObject whose keys match the field names. Setters fill the values in place,
 * toJsonObject writes them all, and parseJsonObject reads them back into an instance. The two
 * lists are created once, and this class only appends to them, never replacing or clearing them.
 */
package com.prisario.test.info;

import com.prisario.adv.request.AdmobIdGroup;

import util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestOtherConfigure implements IJsonFormat {
    private String mAdmobVersion;
    private List<String> mAdmobGroupNames = new ArrayList<>();
    private boolean mDebug;
    private boolean mHideAllAds;
    private boolean mHideEnterAd;
    private List<String> mPreloadAds = new ArrayList<>();
    private boolean mStatisticsSdkInited;
    private boolean mStatisticsSdkPreInited;

    public List<String> getAdmobGroupNames() {
        // Returns the live list, so changes made by the caller affect what toJsonObject writes.
        return this.mAdmobGroupNames;
    }

    public String getAdmobVersion() {
        return this.mAdmobVersion;
    }

    public List<String> getPreloadAds() {
        return this.mPreloadAds;
    }

    public boolean isDebug() {
        return this.mDebug;
    }

    public boolean isHideAllAds() {
        return this.mHideAllAds;
    }

    public boolean isHideEnterAd() {
        return this.mHideEnterAd;
    }

    public boolean isStatisticsSdkInited() {
        return this.mStatisticsSdkInited;
    }

    public boolean isStatisticsSdkPreInited() {
        return this.mStatisticsSdkPreInited;
    }

    @Override
    public void parseJsonObject(JSONObject jSONObject) throws JSONException {
        // optBoolean and optString give false or an empty string when a key is absent, so these
        // fields tolerate missing entries.
        this.mDebug = jSONObject.optBoolean("mDebug");
        this.mHideEnterAd = jSONObject.optBoolean("mHideEnterAd");
        this.mHideAllAds = jSONObject.optBoolean("mHideAllAds");
        this.mStatisticsSdkPreInited = jSONObject.optBoolean("mStatisticsSdkPreInited");
        this.mStatisticsSdkInited = jSONObject.optBoolean("mStatisticsSdkInited");
        this.mAdmobVersion = jSONObject.optString("mAdmobVersion");
        // getJSONArray throws JSONException when either list key is absent, unlike the opt calls
        // above. Results are appended, so parsing into an instance that already holds names
        // duplicates them.
        this.mPreloadAds.addAll(JsonFormatUtils.fromJsonArray(jSONObject.getJSONArray("mPreloadAds")));
        this.mAdmobGroupNames.addAll(JsonFormatUtils.fromJsonArray(jSONObject.getJSONArray("mAdmobGroupNames")));
    }

    public void setAdmobGroupNames(Map<String, AdmobIdGroup> map) {
        // Appends the map's keys on every call, so calling it twice with the same map lists each
        // key twice.
        this.mAdmobGroupNames.addAll(map.keySet());
    }

    public void setAdmobVersion(String str) {
        this.mAdmobVersion = str;
    }

    public void setDebug(boolean z) {
        this.mDebug = z;
    }

    public void setHideAllAds(boolean z) {
        this.mHideAllAds = z;
    }

    public void setHideEnterAd(boolean z) {
        this.mHideEnterAd = z;
    }

    public void setPreloadAds(String[] strArr) {
        // Only the first call with a non-empty array takes effect; later calls are ignored once
        // the list holds anything.
        if (this.mPreloadAds.isEmpty() && ArrayUtils.getLength(strArr) > 0) {
            Collections.addAll(this.mPreloadAds, strArr);
        }
    }

    public void setStatisticsSdkInited(boolean z) {
        this.mStatisticsSdkInited = z;
    }

    public void setStatisticsSdkPreInited(boolean z) {
        this.mStatisticsSdkPreInited = z;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("mDebug", this.mDebug);
        jSONObject.put("mHideEnterAd", this.mHideEnterAd);
        jSONObject.put("mHideAllAds", this.mHideAllAds);
        jSONObject.put("mStatisticsSdkPreInited", this.mStatisticsSdkPreInited);
        jSONObject.put("mStatisticsSdkInited", this.mStatisticsSdkInited);
        // If mAdmobVersion is null, Android's JSONObject.put removes the key instead of storing
        // it, and parseJsonObject then reads it back as an empty string.
        jSONObject.put("mAdmobVersion", this.mAdmobVersion);
        jSONObject.put("mPreloadAds", JsonFormatUtils.toJsonArray(this.mPreloadAds));
        jSONObject.put("mAdmobGroupNames", JsonFormatUtils.toJsonArray(this.mAdmobGroupNames));
        return jSONObject;
    }

    public String toString() {
        return "TestOtherConfigure{mDebug=" + this.mDebug + ", mHideEnterAd=" + this.mHideEnterAd + ", mHideAllAds=" + this.mHideAllAds + ", mStatisticsSdkPreInited=" + this.mStatisticsSdkPreInited + ", mStatisticsSdkInited=" + this.mStatisticsSdkInited + ", mAdmobVersion='" + this.mAdmobVersion + '\'' + ", mPreloadAds=" + this.mPreloadAds + ", mAdmobGroupNames=" + this.mAdmobGroupNames + '}';
    }
}
