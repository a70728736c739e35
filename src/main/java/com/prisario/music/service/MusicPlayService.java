/*
 * Receives commands through onStartCommand, from sendAction or the notification's PendingIntents.
 * It applies each command to the AudioController singleton and then rebuilds the notification
 * through updateNotification. onCreate sets up the channel, the headphone-unplug receiver and the
 * lyric managers, and onDestroy unregisters the receiver and clears the running flag. The static
 * flag lets other code ask whether an instance exists, without holding a reference.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.prefs.Preferences;

import app.audio.AudioController;
import app.core.MusicPreferences;
import app.theme3.BitmapUtils;
import image.ImageLoader;
import statusbar.StatusBarLyricManager;
import theme.ThemeManager;
import util.BuildUtil;

/**
 * Keeps playback alive in the background and shows the playback notification (song, artist,
 * previous / play-pause / next / close). It runs in the foreground while music plays and leaves
 * the foreground, keeping its notification, when playback pauses. Actions come as intents:
 * the notification's buttons, ACTION_UPDATE_NOTIFICATION and ACTION_NOTIFICATION_STYLE to rebuild
 * the notification, and "opraton_action_exit" to remove it and stop.
 */
public class MusicPlayService extends Service {
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_STYLE = "ACTION_NOTIFICATION_STYLE";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    /**
     * The channel id must match between the channel created in onCreate and the builder in
     * buildNotification.
     */
    private static final String CHANNEL_ID = "music_playback";
    /**
     * Every rebuild uses this one id, so each new notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static boolean running;

    /** Headphones unplugged: playback pauses unless the user turned that off. */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicPreferences.getInstance().isHeadsetOutStop() && AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
    };

    /** Whether the service runs. */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Sends an action to the service, starting it when needed; while music plays it is started
     * as a foreground service, as the platform asks of background playback.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        // A foreground start obliges the service to call startForeground soon after;
        // onStartCommand always reaches updateNotification, which does so. While nothing plays, a
        // plain start is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AudioController.getInstance().isPlaying()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts without sound; creating a channel that already exists with the
            // same id is allowed on each onCreate.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // the lyric windows that follow playback, as their settings say
        StatusBarLyricManager.getInstance();
        if (Preferences.getInstance().isDeskLrcEnabled()) {
            DeskLrcService.notifyPreferenceChanged(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action and only refreshes the notification.
        String action = intent != null ? intent.getAction() : null;
        AudioController controller = AudioController.getInstance();
        if (ACTION_EXIT.equals(action)) {
            // Exit still goes through startForeground first, because a foreground start must reach
            // it. stopForeground(true) then removes the notification.
            updateNotification();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_CLOSE.equals(action)) {
            controller.stopPlayback(false);
        }
        // Every action except exit, including unknown ones, ends here, so the notification's
        // buttons show the new play state.
        updateNotification();
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Posts the notification through startForeground (a start made with startForegroundService
     * must reach it), then leaves the foreground again while nothing plays.
     */
    private void updateNotification() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the media-playback service type is passed along with the
            // notification.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (!AudioController.getInstance().isPlaying()) {
            // With false the notification stays posted but no longer holds the service in the
            // foreground.
            stopForeground(false);
        }
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        // Distinct request codes keep the four action PendingIntents separate; the immutable flag
        // is required on newer platform versions.
        return PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification buildNotification() {
        AudioController controller = AudioController.getInstance();
        // A current music is required here, as its title and artist are read directly.
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(R.drawable.vector_notification_previous, getString(R.string.previous), actionIntent(ACTION_PREVIOUS, 1))
                .addAction(playing ? R.drawable.vector_notification_pause : R.drawable.vector_notification_play,
                        getString(playing ? R.string.pause : R.string.play), actionIntent(ACTION_PLAY_PAUSE, 2))
                .addAction(R.drawable.vector_notification_next, getString(R.string.next), actionIntent(ACTION_NEXT, 3))
                .addAction(R.drawable.vector_notification_close, getString(R.string.close), actionIntent(ACTION_CLOSE, 4));
        // The classic style is the plain notification; colour is offered with it (or without styles).
        boolean classic = MusicPreferences.getInstance().getBoolean("preference_use_old_notification", false);
        if (!classic) {
            // The compact indices follow the order of addAction: previous, play/pause and next (0
            // to 2) show in the compact view, and close shows only when expanded.
            builder.setStyle(new Notification.MediaStyle()
                    .setMediaSession(controller.getRemoteControl().getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2));
        }
        // Colour applies only with the preference on and either the classic style or no style
        // support. With MediaStyle on a supporting device the notification gets no colour.
        if (MusicPreferences.getInstance().getBoolean("preference_use_color_notification", false)
                && (classic || !BuildUtil.isNotificationStyleSupported())) {
            int color = ThemeManager.getInstance().getTheme().getThemeColor();
            String art = ImageLoader.getImageUrl(music);
            if (art != null) {
                // The theme colour is passed as the fallback; it is also used unchanged when the
                // music has no art URL.
                color = BitmapUtils.pickThemeColor(BitmapUtils.loadBlurredBitmap(art, 120), color);
            }
            builder.setColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setColorized(true);
            }
        }
        // If the package has no launch intent, tapping the notification opens nothing.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(noisyReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is controlled only through start intents.
        return null;
    }
}
