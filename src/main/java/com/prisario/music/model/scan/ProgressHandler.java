package com.prisario.music.model.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Turns the arcs of a WhorlProgressView one frame per message 0 and sends the next frame after the
 * view's frame delay, until the view stops it. The outer arc turns fast, the inner ones slow.
 */
public class ProgressHandler extends Handler {
    /**
     * Weak, so pending messages never keep the view alive. Once it is collected, the loop stops.
     */
    private final WeakReference<WhorlProgressView> viewRef;

    public ProgressHandler(WhorlProgressView view) {
        super(Looper.getMainLooper());
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        WhorlProgressView view = viewRef.get();
        if (view == null || msg.what != 0) {
            return;
        }
        for (int i = 0; i < view.arcCount; i++) {
            float speed = i == 0 ? view.fastSpeed : view.slowSpeed;
            // degrees per millisecond, so the speed does not depend on the frame delay
            view.startAngles[i] = (view.startAngles[i] + speed * view.frameDelay * (i % 2 == 0 ? 1 : -1)) % 360;
        }
        view.invalidate();
        // Runs until the view removes message 0.
        sendEmptyMessageDelayed(0, view.frameDelay);
    }
}
