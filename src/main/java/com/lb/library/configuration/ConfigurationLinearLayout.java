/*
 * Passes each size change of this layout, after the superclass has handled it, to the one listener
 * set, if any; a later call replaces that listener and null stops the reports.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import t8.OnViewSizeChangeListener;

/**
 * LinearLayout that reports its size changes, for example after a rotation, to a listener.
 */
public class ConfigurationLinearLayout extends LinearLayout {
    private OnViewSizeChangeListener sizeChangeListener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            // Only the new width and height are passed on; the old size is dropped.
            sizeChangeListener.onViewSizeChanged(this, w, h);
        }
    }
}
