package com.prisario.crop;

import android.net.Uri;

/**
 * The crop request under the names the theme screen uses.
 */
public class ImageCrop extends CropRequest {

    private ImageCrop(Uri source, Uri output) {
        super(source, output);
    }

    public static ImageCrop of(Uri source, Uri output) {
        return new ImageCrop(source, output);
    }

    public ImageCrop setAspect(int x, int y) {
        withAspectRatio(x, y);
        return this;
    }

    public ImageCrop setMaxSize(int width, int height) {
        // An output height set in Options takes precedence over this.
        withMaxResultSize(width, height);
        return this;
    }

    public ImageCrop setOptions(Options options) {
        withOptions(options);
        return this;
    }

    public static class Options extends CropRequest.Options {

        /**
         * The crop is scaled to exactly this height (its width follows the aspect).
         */
        public void setOutputHeight(int height) {
            // Replaces the max-size scale, so the crop can be enlarged to reach it.
            bundle.putInt(OUTPUT_HEIGHT, height);
        }
    }
}
