/*
 * Holds one gift's data, built from a JSON object or from a Parcel, with only the viewed flag
 * changeable afterwards. Two gifts are equal when their url strings match, so copies of one app
 * count as the same entry whatever their viewed state. The parcel form writes the four constructor
 * values and then viewed as 0 or 1. CREATOR reads them back in that same order.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One promoted app of the gift wall: its name, icon, download count and the page to get it from.
 */
public class GiftEntity implements Parcelable {
    private final String title;
    private final String imageUrl;
    private final int count;
    private final String url;
    private boolean viewed;

    public GiftEntity(String title, String imageUrl, int count, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.count = count;
        this.url = url;
    }

    public static GiftEntity fromJson(JSONObject json) {
        // optString and optInt do not throw for a missing key: a missing text field becomes empty
        // text and a missing count becomes 0.
        return new GiftEntity(json.optString("title"), json.optString("imageUrl"), json.optInt("count"), json.optString("url"));
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /** The same app: the same page address. */
    @Override
    public boolean equals(Object o) {
        // equals and hashCode both call methods on url directly, so both need a non-null url.
        return o instanceof GiftEntity && url.equals(((GiftEntity) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeInt(count);
        dest.writeString(url);
        dest.writeInt(viewed ? 1 : 0);
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            GiftEntity gift = new GiftEntity(in.readString(), in.readString(), in.readInt(), in.readString());
            // Any stored value other than 1 reads back as not viewed.
            gift.viewed = in.readInt() == 1;
            return gift;
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };
}
