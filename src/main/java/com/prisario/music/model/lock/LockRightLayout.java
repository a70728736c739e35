/*
 * Hands every touch on this layout to a ViewDragHelper whose callback is a LockDragCallback built
 * around this layout. onInterceptTouchEvent resets the helper at the start or cancel of a gesture
 * and lets it decide whether to steal events from children. onTouchEvent records when the press
 * began and feeds each event to the helper. computeScroll keeps the helper's settle animation
 * moving frame by frame.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.eliferun.music.R;

public class LockRightLayout extends FrameLayout {

    /**
     * Field initializers run before the constructor bodies, so this callback already exists when
     * initDragHelper passes it to ViewDragHelper.create.
     */
    private ViewDragHelper.Callback dragCallback = new LockDragCallback(this);

    ViewDragHelper dragHelper;

    View container;

    boolean pending;

    long downTime;
    public LockRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public LockRightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while a settle is still in progress; posting another
        // animation frame brings control back here until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Cancelling on DOWN clears any tracking left over from the previous gesture before the
        // helper sees the new one.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up again after every layout pass; it is null when no child has this id.
        container = findViewById(R.id.container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
        }
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees
        // MOVE and UP too.
        return true;
    }
}
