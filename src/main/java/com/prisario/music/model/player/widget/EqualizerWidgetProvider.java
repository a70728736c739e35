/*
 * Sets up the equalizer widget as a list filled by WidgetEqualizerService, with a single broadcast
 * template that points back at this provider. Each row's fill-in intent is merged into that
 * template, so a tap arrives here as ACTION_SELECT_EFFECT. The effect is then selected on the
 * shared equalizer state, and the lists of all instances are told to reload so they show the new
 * selection.
 */
package com.prisario.music.model.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eliferun.music.R;
import com.prisario.music.service.WidgetEqualizerService;

import equalizer.EffectManager;

/**
 * The equalizer widget: the effects from WidgetEqualizerService; tapping a row selects that
 * effect.
 */
public class EqualizerWidgetProvider extends AppWidgetProvider {
    /** What a tapped row sends, with its index in "effect_index". */
    public static final String ACTION_SELECT_EFFECT = "com.eliferun.music.ACTION_WIDGET_SELECT_EFFECT";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_equalizer);
        views.setRemoteAdapter(R.id.widget_list, new Intent(context, WidgetEqualizerService.class));
        Intent template = new Intent(context, EqualizerWidgetProvider.class).setAction(ACTION_SELECT_EFFECT);
        // FLAG_MUTABLE is required so each row's fill-in intent can add its effect_index to this
        // template.
        views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 0, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SELECT_EFFECT.equals(intent.getAction())) {
            // A missing extra falls back to effect 0.
            EffectManager.getInstance().getEqualizerState().selectEffect(intent.getIntExtra("effect_index", 0));
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, getClass())), R.id.widget_list);
            // The return keeps this action away from AppWidgetProvider, which has no use for it.
            return;
        }
        super.onReceive(context, intent);
    }
}
