/*
 * Adds the play queue to the base player widget: a list backed by WidgetMusicService, refreshed on
 * every redraw. A tapped row comes back through the template as ACTION_PLAY_AT and goes to the
 * audio controller as a position, with no redraw here.
 */
package com.prisario.music.model.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eliferun.music.R;
import com.prisario.music.service.WidgetMusicService;

import app.audio.AudioController;

/**
 * The 4x4 widget: the playing song, the playback buttons and the play queue from
 * WidgetMusicService; tapping a row plays it.
 */
public class MusicListWidgetProvider extends BaseMusicWidgetProvider {
    /** What a tapped row sends, with its position in "music_action_data". */
    public static final String ACTION_PLAY_AT = "music_action_change_music2";

    @Override
    protected int getWidgetType() {
        // The kind number ColorUtils uses to pick this widget's colour scheme.
        return 6;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_music_list;
    }

    @Override
    protected void onBuildViews(Context context, RemoteViews views, int[] appWidgetIds) {
        views.setRemoteAdapter(R.id.widget_list, new Intent(context, WidgetMusicService.class));
        // The template has no action, so each row's fill-in intent supplies ACTION_PLAY_AT
        // together with music_action_data; FLAG_MUTABLE allows that merge.
        Intent template = new Intent(context, MusicListWidgetProvider.class);
        views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 0, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Because of this call, every redraw also reloads the queue list, so a changed queue shows
        // up together with the new song.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PLAY_AT.equals(intent.getAction())) {
            // The position defaults to 0 when the extra is missing.
            AudioController.getInstance().setMusic(null, intent.getIntExtra("music_action_data", 0));
            return;
        }
        super.onReceive(context, intent);
    }
}
