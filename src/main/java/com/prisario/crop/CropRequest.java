package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts the crop screen (CropActivity) for a picture: source is read, the crop is written to
 * output as JPEG, and the result intent gives output back (getOutput).
 */
public class CropRequest {
    /**
     * Extra keys shared with CropActivity; the options classes write the same keys.
     */
    static final String SOURCE = "crop.source";
    static final String OUTPUT = "crop.output";
    static final String ASPECT_X = "crop.aspectX";
    static final String ASPECT_Y = "crop.aspectY";
    static final String MAX_WIDTH = "crop.maxWidth";
    static final String MAX_HEIGHT = "crop.maxHeight";
    static final String OUTPUT_HEIGHT = "crop.outputHeight";
    static final String MIN_SIZE = "crop.minSize";
    static final String MAX_BITMAP_SIZE = "crop.maxBitmapSize";
    static final String STATUS_BAR_COLOR = "crop.statusBarColor";

    /**
     * Every setting collects here and becomes the intent's extras in start; a later call with the
     * same key replaces the earlier value.
     */
    protected final Bundle extras = new Bundle();

    protected CropRequest(Uri source, Uri output) {
        extras.putParcelable(SOURCE, source);
        extras.putParcelable(OUTPUT, output);
    }

    public static CropRequest of(Uri source, Uri output) {
        return new CropRequest(source, output);
    }

    /**
     * The crop keeps x:y; without it the whole picture is kept.
     */
    public CropRequest withAspectRatio(float x, float y) {
        extras.putFloat(ASPECT_X, x);
        extras.putFloat(ASPECT_Y, y);
        return this;
    }

    public CropRequest withMaxSize(int width, int height) {
        return withMaxResultSize(width, height);
    }

    /**
     * A larger crop is scaled down to fit width x height.
     */
    public CropRequest withMaxResultSize(int width, int height) {
        extras.putInt(MAX_WIDTH, width);
        extras.putInt(MAX_HEIGHT, height);
        return this;
    }

    public CropRequest withOptions(Options options) {
        // The options are copied in at this call; settings made on them afterwards do not reach
        // this request.
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(extras), requestCode);
    }

    /**
     * The written crop, or null when the result has none.
     */
    public static Uri getOutput(Intent data) {
        // data must not be null; a cancelled or failed crop comes back without a data intent.
        return data.getParcelableExtra(OUTPUT);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void setStatusBarColor(int color) {
            bundle.putInt(STATUS_BAR_COLOR, color);
        }

        /**
         * The picture is read at most this size on its long side (default 2048).
         */
        public void setMaxBitmapSize(int size) {
            bundle.putInt(MAX_BITMAP_SIZE, size);
        }
    }
}
