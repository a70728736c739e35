/*
 * Draws visualizer frames through a swappable Renderer that receives the padded drawing area and
 * each frame of data. The window and visibility callbacks all lead to setListening, which
 * registers with the VisualizerManager singleton only while the view is attached and shown.
 * setListening unregisters and stops the renderer otherwise. Frames come in through updateData and
 * trigger a redraw, and a tap replaces the renderer and hands it the stored bounds.
 */
package com.prisario.music.model.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.core.MusicPreferences;
import c6.VisualizerManager;
import visualizer.BarRenderer;
import visualizer.Renderer;
import visualizer.WaveRenderer;

/**
 * Shows the spectrum of the playing music with a renderer: bars, or lines after a tap (the
 * choice is kept). It takes frames from the VisualizerManager only while it is on screen.
 */
public class VisualizerView extends View implements VisualizerManager.Listener, View.OnClickListener {
    /**
     * Stored value 1 selects WaveRenderer, and any other value, including the default 0, selects
     * BarRenderer.
     */
    private static final String KEY_STYLE = "visualizer_style";

    /**
     * Kept so that a renderer created by onClick can get the current area without waiting for
     * another onSizeChanged; before the first layout it is an empty Rect.
     */
    private final Rect bounds = new Rect();
    private Renderer renderer;
    /**
     * Whether this view is currently registered with the manager, so repeated callbacks never add
     * or remove it twice.
     */
    private boolean listening;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = createRenderer(MusicPreferences.getInstance().getInt(KEY_STYLE, 0));
        setOnClickListener(this);
    }

    private Renderer createRenderer(int style) {
        return style == 1 ? new WaveRenderer(this) : new BarRenderer(this);
    }

    @Override
    public void onClick(View v) {
        // The new style is the opposite of the current renderer: bars give 1 (wave), and wave
        // gives 0 (bars).
        int style = renderer instanceof BarRenderer ? 1 : 0;
        MusicPreferences.getInstance().putInt(KEY_STYLE, style);
        // The outgoing renderer is stopped before it is replaced; the new one then needs the
        // bounds, since no size change will deliver them.
        renderer.stop();
        renderer = createRenderer(style);
        renderer.updateBounds(bounds);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 300x200 view with padding 10 on each side gives the area (10, 10, 290, 190).
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        renderer.updateBounds(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching while hidden does not register; a later visibility callback does.
        setListening(isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detaches, so no frames arrive for a detached view.
        setListening(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setListening(isAttachedToWindow() && isShown());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The window visibility is checked explicitly as well, so a hidden window unregisters even
        // when the view itself is still marked visible.
        setListening(isAttachedToWindow() && isShown() && visibility == VISIBLE);
    }

    private void setListening(boolean listen) {
        if (listen == listening) {
            return;
        }
        listening = listen;
        if (listen) {
            VisualizerManager.getInstance().addListener(this);
        } else {
            VisualizerManager.getInstance().removeListener(this);
            // Stopping the renderer on unregister leaves nothing running while no frames come.
            renderer.stop();
        }
    }

    @Override
    public void setCapturing(boolean capturing) {
        renderer.setCapturing(capturing);
    }

    @Override
    public void updateData(float[] fftData, float[] waveformData) {
        renderer.updateData(fftData, waveformData);
        // Redraws so that onDraw renders the data the renderer just received.
        invalidate();
    }
}
