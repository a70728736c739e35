package com.prisario.music.view;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

/**
 * Stand-in for the native ad shown as the header row of an artist's track list (Google Mobile
 * Ads native ads). No ad is ever loaded in this build: the header is an empty, collapsed view.
 */
public class NativeAdManager {
    private final FrameLayout adContainer;

    public NativeAdManager(BaseActivity activity) {
        adContainer = new FrameLayout(activity);
        adContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        adContainer.setVisibility(View.GONE);
    }

    /**
     * The header view the ad would be shown in.
     */
    public View getView() {
        return adContainer;
    }

    /**
     * The artist's albums, which an ad request would be targeted with; no request is made.
     */
    public void setData(List data) {
    }

    /**
     * Whether the page is shown, the time an ad would be refreshed; there is no ad to refresh.
     */
    public void setActive(boolean active) {
    }
}
