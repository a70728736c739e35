package lyric;

import app.core.MusicPreferences;

/**
 * Whether the current lyric line is sent to Bluetooth devices in place of the track title.
 */
public class BluetoothLyricController {
    private static final BluetoothLyricController INSTANCE = new BluetoothLyricController();

    public static BluetoothLyricController getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean("preference_bluetooth_lyric", false);
    }

    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean("preference_bluetooth_lyric", enabled);
    }
}
