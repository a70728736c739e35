/*
 * Supplies the rows of an app widget's playlist list through the platform's RemoteViewsService.
 * The factory caches the playlist and four colors in onDataSetChanged. onCreate also runs it, so
 * the fields are set before the first count or row is requested. getViewAt reads those cached
 * fields for each position, marks the row whose position equals the audio controller's current
 * index, and attaches a fill-in intent carrying that position.
 */
package com.prisario.music.service;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;

import colors.ColorUtils;

import java.util.List;

import theme.ThemeManager;

import app.audio.AudioController;

public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory();
    }

    private class WidgetListFactory implements RemoteViewsFactory {
        private List<Music> musicList;
        private int backgroundColor;
        private int highlightColor;
        private int normalColor;
        private int secondaryColor;

        @Override
        public void onCreate() {
            onDataSetChanged();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // Returns 0 while the playlist is null, so the host asks for no rows.
            return this.musicList != null ? this.musicList.size() : 0;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(WidgetMusicService.this.getPackageName(), R.layout.widget_list_item);


            Music music;
            try {
                music = this.musicList.get(position);
            } catch (Exception e) {
                // Fall back to a placeholder entry when the list is missing or the index is out of range
                music = Music.newInstance();
                music.setTitle("unknown");
                music.setArtist("unknown");
            }
            remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", backgroundColor);
            // The shown number is one-based: position 0 displays "1".
            remoteViews.setTextViewText(R.id.music_item_position, Integer.toString(position + 1));
            remoteViews.setTextViewText(R.id.music_item_title, music.getTitle());
            remoteViews.setTextViewText(R.id.music_item_extra, music.getArtist());
            int extraColor;
            // Checked against the live current index when the row is built. With current index 2,
            // the row shown as "3" gets highlightColor on all three texts, while every other row
            // gets normalColor and secondaryColor for the artist.
            if (position == AudioController.getInstance().getCurrentIndex()) {
                remoteViews.setTextColor(R.id.music_item_position, highlightColor);
                remoteViews.setTextColor(R.id.music_item_title, highlightColor);
                extraColor = highlightColor;
            } else {
                remoteViews.setTextColor(R.id.music_item_position, normalColor);
                remoteViews.setTextColor(R.id.music_item_title, normalColor);
                extraColor = secondaryColor;
            }
            remoteViews.setTextColor(R.id.music_item_extra, extraColor);
            Intent intent = new Intent();
            intent.setAction("music_action_change_music2");
            intent.putExtra("music_action_data", position);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The platform merges this fill-in intent into the pending-intent template of the
            // hosting list view when the row is tapped, so the tapped position arrives under the
            // data extra.
            remoteViews.setOnClickFillInIntent(R.id.widget_list_item, intent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // A bare row layout with no text or colors, shown while a real row is still being
            // built.
            return new RemoteViews(WidgetMusicService.this.getPackageName(), R.layout.widget_list_item);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            // Refreshes every cached value in one pass. The highlight comes from the current theme
            // and the other three colors come from one color scheme, so a theme change shows only
            // after the next data refresh.
            this.highlightColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            this.musicList = AudioController.getInstance().getPlayList(true);
            ColorUtils.ColorScheme colorScheme = ColorUtils.getColorScheme(6, ColorUtils.getStyle(6));
            this.normalColor = colorScheme.textColor;
            this.secondaryColor = colorScheme.secondaryTextColor;
            this.backgroundColor = colorScheme.backgroundColor;
        }
    }
}
