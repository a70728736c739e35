/*
 * Feeds a grid with one cell per picture url, loading each url into the cell's image view.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eliferun.music.R;

import java.util.List;

import image.ImageLoader;

/**
 * The pictures an online cover search found, one grid cell each.
 */
class AlbumSourceAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Kept as passed, not copied.
     */
    private final List<String> albums;

    AlbumSourceAdapter(LayoutInflater inflater, List<String> albums) {
        this.inflater = inflater;
        this.albums = albums;
    }

    /**
     * The picture url at position.
     */
    public String getAlbumName(int position) {
        return albums.get(position);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused when the grid offers one; the item layout's root must be an ImageView,
        // because the view itself is cast.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_album_getter_item, parent, false);
        }
        ImageLoader.load((ImageView) convertView, albums.get(position), R.drawable.default_pic_v);
        return convertView;
    }
}
