package app.audio;

import android.content.Context;
import android.os.SystemClock;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.MusicPreferences;
import util.MainThread;
import util.ToastUtil;

/**
 * The sleep timer and who is told about it. State 0: counting down; 1: the time is up and the
 * timer waits for the playing song to end ("after play" option); 2: off. When it ends, the
 * callback given at the start runs (it stops playback or quits, as the user chose).
 */
public class PlayerStateNotifier {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_OFF = 2;

    /** The sleep screen: told of every state change and every second while counting down. */
    public interface Listener {
        void onTimerStateChanged(int state, long timeLeft);
    }

    /** The player screens: the same news, to show the time left. */
    public interface PlayerListener {
        void updateSleepTimer(int state, long timeLeft);
    }

    private static PlayerStateNotifier instance;
    private final List<Listener> listeners = new ArrayList<>();
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private final Runnable tick = this::onTick;
    private int state = STATE_OFF;
    private int minutes;
    private long endTime;
    private Runnable callback;
    private boolean playing;

    public static synchronized PlayerStateNotifier getInstance() {
        if (instance == null) {
            instance = new PlayerStateNotifier();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addListener(PlayerListener listener) {
        if (!playerListeners.contains(listener)) playerListeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        playerListeners.remove(listener);
    }

    public int getSleepMode() {
        return state;
    }

    public int getTimerType() {
        return state;
    }

    /** Milliseconds left while counting down, else 0. */
    public long getSleepTimeLeft() {
        // Clamped to 0 because the last tick can run a little after endTime.
        return state == STATE_RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public long getRemainingTime() {
        return getSleepTimeLeft();
    }

    /** The length of the timer that is set, 0 when it is off. */
    public int getTimerMinutes() {
        return state == STATE_OFF ? 0 : minutes;
    }

    /** Whether music plays now; a timer whose time is up waits for a playing song to end. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Starts the timer for the given time, replacing a running one; a time of 0 or less turns the
     * timer off.
     */
    public void startTimer(Context context, int time, TimeUnit unit, Runnable callback) {
        // Removing any pending tick first keeps at most one tick posted, whether the timer
        // restarts or turns off.
        MainThread.get().remove(tick);
        if (time <= 0) {
            // Turning off a timer that is already off does nothing and shows no message.
            if (state != STATE_OFF) {
                cancel();
                ToastUtil.show(context, R.string.sleep_close);
            }
            return;
        }
        this.callback = callback;
        // Truncated to whole minutes, e.g. 90 seconds shows as 1, while endTime below still uses
        // the full 90 000 ms.
        this.minutes = (int) unit.toMinutes(time);
        // elapsedRealtime keeps counting in deep sleep and is not moved by changes to the wall
        // clock.
        this.endTime = SystemClock.elapsedRealtime() + unit.toMillis(time);
        ToastUtil.showText(context, context.getString(R.string.sleep_start_tips, minutes));
        setState(STATE_RUNNING);
        MainThread.get().postDelayed(tick, 1000);
    }

    private void onTick() {
        // Ticks once a second. Listeners hear every tick while time is left.
        if (getSleepTimeLeft() > 0) {
            notifyListeners();
            MainThread.get().postDelayed(tick, 1000);
        } else if (MusicPreferences.getInstance().isTimerAfterPlay() && playing) {
            AudioController.getInstance().enableSleepTimer();
            setState(STATE_WAITING);
        } else {
            // Time is up and nothing is playing, or "after play" is off: finish now.
            finish();
        }
    }

    /** Turns the timer off without ending playback. */
    public void cancel() {
        MainThread.get().remove(tick);
        callback = null;
        setState(STATE_OFF);
    }

    /** The timer ran out: it turns off and its callback ends playback. */
    public void finish() {
        // Read before cancel(), which clears the callback.
        Runnable end = callback;
        cancel();
        if (end != null) end.run();
    }

    private void setState(int state) {
        this.state = state;
        notifyListeners();
    }

    private void notifyListeners() {
        long left = getSleepTimeLeft();
        // Copies, so a listener may remove itself while being told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onTimerStateChanged(state, left);
        }
        for (PlayerListener listener : new ArrayList<>(playerListeners)) {
            listener.updateSleepTimer(state, left);
        }
    }
}
