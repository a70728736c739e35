package app.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.core.MusicPreferences;
import util.AppContext;

/**
 * Plays the next track when the phone is shaken, while the setting is on. The shake level (0 to
 * 1) sets how hard: from 25 m/s² beyond gravity at 0 down to 10 at 1. One shake a second counts.
 */
public class ShakeController implements SensorEventListener {
    private static final ShakeController INSTANCE = new ShakeController();

    private long lastShakeTime;

    public static ShakeController getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        SensorManager manager = (SensorManager) AppContext.get().getContext().getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first means repeated calls never register twice; false just stops
        // listening.
        manager.unregisterListener(this);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the feature stays off without notice.
        if (enabled && sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Length of the acceleration vector minus gravity; about 0 while the phone lies still.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // Level 0 gives 25, 0.5 gives 17.5, 1 gives 10; the level is read at every event.
        float threshold = 25 - 15 * MusicPreferences.getInstance().getShakeLevel();
        long now = SystemClock.elapsedRealtime();
        // Shakes within 1000 ms of the last counted one are ignored.
        if (force > threshold && now - lastShakeTime > 1000) {
            lastShakeTime = now;
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
