package com.prisario.music.model.player.widget;

import com.eliferun.music.R;

/**
 * The 4x1 widget: the playing song and the playback buttons.
 */
public class MusicWidgetProvider extends BaseMusicWidgetProvider {
    @Override
    protected int getWidgetType() {
        // Type 1 picks this widget's colour style in ColorUtils.
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_music;
    }
}
