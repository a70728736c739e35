/*
 * Builds a single RemoteViews for every placed instance of one widget kind from the audio
 * controller's current song and play state, coloured by the kind's scheme, and pushes it to the
 * home screen. onReceive turns a WidgetManager.ACTION_UPDATE broadcast into onUpdate for all
 * instances of the concrete subclass. A subclass supplies a type number, a layout and, if it needs
 * them, extra views. The three buttons send actions to MusicPlayService, and tapping the title
 * opens MainActivity.
 */
package com.prisario.music.model.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.eliferun.music.R;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import app.audio.AudioController;
import colors.ColorUtils;
import widget.WidgetManager;

/**
 * A home screen widget of the player: the playing song with previous, play/pause and next. It is
 * redrawn when added and whenever WidgetManager reports a change of playback.
 */
public abstract class BaseMusicWidgetProvider extends AppWidgetProvider {

    /** The widget kind, for its color style. */
    protected abstract int getWidgetType();

    /**
     * onUpdate sets views by fixed ids (widget_root, widget_title, widget_artist and the three
     * buttons), so every layout returned here needs those ids.
     */
    protected abstract int getLayoutId();

    /** Fills in what this kind shows beyond the song and the buttons. */
    protected void onBuildViews(Context context, RemoteViews views, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // AppWidgetProvider callbacks.
        super.onReceive(context, intent);
        if (WidgetManager.ACTION_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass() is the concrete subclass, so only instances of this kind are redrawn;
            // when none are placed, the early return in onUpdate ends the call.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no instance there is nothing to push, so the song lookup and view building are
        // skipped.
        if (appWidgetIds.length == 0) {
            return;
        }
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        // The scheme is looked up from the widget type and that type's saved style, so each kind
        // keeps its own colours.
        ColorUtils.ColorScheme colors = ColorUtils.getColorScheme(getWidgetType(), ColorUtils.getStyle(getWidgetType()));
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        views.setInt(R.id.widget_root, "setBackgroundColor", colors.backgroundColor);
        views.setTextViewText(R.id.widget_title, music.getTitle());
        views.setTextViewText(R.id.widget_artist, music.getArtist());
        views.setTextColor(R.id.widget_title, colors.textColor);
        views.setTextColor(R.id.widget_artist, colors.secondaryTextColor);
        views.setImageViewResource(R.id.widget_play_pause, controller.isPlaying()
                ? R.drawable.vector_notification_pause : R.drawable.vector_notification_play);
        // Request codes 1, 2 and 3 give each button its own PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_previous, serviceIntent(context, MusicPlayService.ACTION_PREVIOUS, 1));
        views.setOnClickPendingIntent(R.id.widget_play_pause, serviceIntent(context, MusicPlayService.ACTION_PLAY_PAUSE, 2));
        views.setOnClickPendingIntent(R.id.widget_next, serviceIntent(context, MusicPlayService.ACTION_NEXT, 3));
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.widget_title, PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The subclass hook runs after the shared views are set, so it can add to them or override
        // them, and before the push, so its changes go out in the same update.
        onBuildViews(context, views, appWidgetIds);
        // The same views object goes to all ids, so every instance of this kind shows the same
        // thing.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private static PendingIntent serviceIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // From API 26 the buttons use a foreground-service PendingIntent, which Android only
        // accepts if MusicPlayService then calls startForeground in time; older versions start it
        // as a plain service.
        return Build.VERSION.SDK_INT >= 26 ? PendingIntent.getForegroundService(context, requestCode, intent, flags)
                : PendingIntent.getService(context, requestCode, intent, flags);
    }
}
