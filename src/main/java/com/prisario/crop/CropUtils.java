package com.prisario.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * The crop request under the names the theme editor uses.
 */
public class CropUtils extends CropRequest {

    private CropUtils(Uri source, Uri output) {
        super(source, output);
    }

    public static CropUtils of(Uri source, Uri output) {
        return new CropUtils(source, output);
    }

    public CropUtils setAspectRatio(int x, int y) {
        // The ints become floats, so setAspectRatio(16, 9) keeps exactly 16:9.
        withAspectRatio(x, y);
        return this;
    }

    public CropUtils setOutputSize(int width, int height) {
        // Only shrinks: a crop already smaller keeps its size.
        withMaxResultSize(width, height);
        return this;
    }

    public CropUtils setOptions(CropOptions options) {
        withOptions(options);
        return this;
    }

    public static Uri getCroppedUri(Intent data) {
        return getOutput(data);
    }

    public static class CropOptions extends CropRequest.Options {

        /**
         * The picture is read at least this size on its short side, so the crop stays sharp.
         */
        public void setMinSize(int size) {
            // Down-sampling stops before the short side would fall below size, even if the long
            // side stays above the max bitmap size.
            bundle.putInt(MIN_SIZE, size);
        }
    }
}
