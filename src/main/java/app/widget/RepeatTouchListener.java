package app.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats an action while a view is held: the first repeat comes after one interval, then one
 * every interval until the finger lifts. A short tap runs the tap action, or the repeated action
 * once when there is none.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private static final int DEFAULT_INTERVAL = 200;

    public interface Listener {
        void onFastForward(View v);
    }

    /** The same callback under the name the dialogs implement. */
    public interface OnFastForwardListener extends Listener {
    }

    /**
     * Posts to the main looper, where touch events arrive, so repeatTask and onTouch never run at
     * the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final Listener repeatListener;
    private final Listener tapListener;
    private View heldView;
    private boolean repeated;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            // Set before the callback, so a lift after any repeat skips the tap action.
            repeated = true;
            repeatListener.onFastForward(heldView);
            // Reschedules itself with no end of its own; only stop removes it, on lift or cancel.
            handler.postDelayed(this, interval);
        }
    };

    public RepeatTouchListener(Listener listener) {
        this(DEFAULT_INTERVAL, listener, null);
    }

    public RepeatTouchListener(int interval, Listener listener) {
        this(interval, listener, null);
    }

    public RepeatTouchListener(int interval, Listener repeatListener, Listener tapListener) {
        this.interval = interval;
        this.repeatListener = repeatListener;
        this.tapListener = tapListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled view starts no repeat and the gesture is not consumed here.
                if (!v.isEnabled()) {
                    return false;
                }
                // Kept for repeatTask, which has no view argument of its own.
                heldView = v;
                repeated = false;
                v.setPressed(true);
                handler.postDelayed(repeatTask, interval);
                return true;
            case MotionEvent.ACTION_UP:
                stop(v);
                // A hold that repeated at least once already ran the action, so the lift adds
                // nothing.
                if (!repeated) {
                    (tapListener != null ? tapListener : repeatListener).onFastForward(v);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture runs neither the tap action nor another repeat.
                stop(v);
                return true;
            // Moves are consumed and never stop the repeat, even when the finger leaves the view.
            default:
                return true;
        }
    }

    private void stop(View v) {
        handler.removeCallbacks(repeatTask);
        v.setPressed(false);
        heldView = null;
    }
}
