package com.prisario.music.view.panel;

/**
 * The panel listener of the screens that host the mini control bar and the full player; same
 * cross-fade as {@link PanelStateListener}.
 */
public class PanelSlideHandler extends PanelStateListener {

    /**
     * Adds nothing to PanelStateListener and behaves exactly the same.
     */
    public PanelSlideHandler(SlidingUpPanelLayout panelLayout) {
        super(panelLayout);
    }
}
