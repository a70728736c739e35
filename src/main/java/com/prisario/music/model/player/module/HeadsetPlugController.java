package com.prisario.music.model.player.module;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.audio.AudioController;
import app.core.MusicPreferences;
import permission.PermissionUtils;
import util.AppContext;
import util.BuildUtil;

/**
 * Starts playback when a headset is plugged in (setting "headset in play") or a Bluetooth audio
 * device connects (setting "Bluetooth auto start", which needs the Bluetooth permission from
 * Android 12). refresh() listens again as the settings and the permission now allow.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    /**
     * One shared receiver, so refresh() always unregisters the same object it registered.
     */
    private static final HeadsetPlugController INSTANCE = new HeadsetPlugController();

    private boolean registered;

    public static HeadsetPlugController getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Context context = AppContext.get().getContext();
        // Drop the old registration first so that switching both settings off stops listening. The
        // flag keeps unregisterReceiver from being called for a receiver that was never
        // registered, which throws.
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        IntentFilter filter = new IntentFilter();
        if (preferences.isHeadsetInPlay()) {
            filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        }
        if (preferences.isBluetoothAutoStart() && (!BuildUtil.isAndroid12OrLater()
                || PermissionUtils.hasPermissions(context, Manifest.permission.BLUETOOTH_CONNECT))) {
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        }
        // With neither setting on, nothing is registered and the flag stays false.
        if (filter.countActions() > 0) {
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The plug state is sticky: the one delivered on registering is no new plug.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // A headset "state" of 1 means plugged in. A missing A2DP state reads as -1, which is
        // never STATE_CONNECTED.
        boolean plugged = AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())
                ? intent.getIntExtra("state", 0) == 1
                : intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED;
        // Only starts playback; an unplug or disconnect never pauses here.
        if (plugged && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().play();
        }
    }
}
