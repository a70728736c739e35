package com.prisario.appwall.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a gift's icon into a view.
 */
public class GiftImageLoader {
    public static void display(ImageView view, String url) {
        // Glide ties the load to the view's lifecycle and replaces any earlier load into the same
        // view.
        Glide.with(view).load(url).into(view);
    }
}
