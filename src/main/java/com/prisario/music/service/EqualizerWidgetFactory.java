/*
 * Serves the equalizer widget's list from a snapshot of the equalizer state. onDataSetChanged
 * takes that snapshot, and onCreate also calls it. getCount, getViewAt and getItemId all read the
 * snapshot, so rows change only after the next refresh.
 */
package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.eliferun.music.R;
import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import equalizer.EffectManager;
import equalizer.EqualizerState;
import theme.ThemeManager;

/**
 * Rows of the equalizer widget's list: the equalizer's effects (the user's own first, then the
 * presets), the one in use in the accent colour. A row's fill-in intent carries its index under
 * "effect_index" for the click template of the widget.
 */
public class EqualizerWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * A copy of the state's list, so the count and positions stay consistent between refreshes.
     */
    private List<Effect> effects = new ArrayList<>();
    private int selectedIndex;
    private int accentColor;

    public EqualizerWidgetFactory(Context context, byte unused) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        EqualizerState state = EffectManager.getInstance().getEqualizerState();
        effects = new ArrayList<>(state.getEffects());
        selectedIndex = state.getSelectedIndex();
        accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return effects.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_equalizer_item);
        views.setTextViewText(R.id.widget_equalizer_item_name, effects.get(position).getName(context));
        // Only the row at selectedIndex gets the accent colour; an index outside the list accents
        // no row.
        views.setTextColor(R.id.widget_equalizer_item_name, position == selectedIndex ? accentColor : Color.WHITE);
        views.setOnClickFillInIntent(R.id.widget_equalizer_item_name, new Intent().putExtra("effect_index", position));
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // A null loading view lets the widget host show its default one.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the effects' ids; stable ids require these to be unique across the list.
        return effects.get(position).getEffectId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
