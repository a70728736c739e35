package com.prisario.music.view.panel;

import android.view.View;

import com.eliferun.music.R;

/**
 * Cross-fades the two parts of the player panel while it slides: the mini control bar
 * (main_fragment_banner) fades out as the panel rises and the full player (main_fragment_banner_2)
 * fades in. Each part takes touches only while it is the one shown.
 */
public class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {

    protected final SlidingUpPanelLayout panelLayout;

    public PanelStateListener(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
        View player = panelLayout.findViewById(R.id.main_fragment_banner_2);
        if (player != null) {
            // Starts as for a collapsed panel, before any slide is reported.
            player.setAlpha(0f);
            player.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Looked up on every call, so views swapped in later are still found.
        View controlBar = panelLayout.findViewById(R.id.main_fragment_banner);
        View player = panelLayout.findViewById(R.id.main_fragment_banner_2);
        if (controlBar != null) {
            controlBar.setAlpha(1f - slideOffset);
            // The bar stays laid out until the panel is fully open. When the panel is closed, the
            // player keeps its space and is only invisible.
            controlBar.setVisibility(slideOffset < 1f ? View.VISIBLE : View.GONE);
        }
        if (player != null) {
            player.setAlpha(slideOffset);
            player.setVisibility(slideOffset > 0f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Snaps both parts to the end state, since a collapse without animation reports no
            // slide.
            onPanelSlide(panel, 1f);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onPanelSlide(panel, 0f);
        }
    }
}
