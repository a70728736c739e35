package image;

import android.graphics.Bitmap;

import transform.BaseTransformation;

/**
 * What ImageLoader.loadBitmap should read and how: scheme "file" reads path from storage,
 * "assets" from the app's assets; the bitmap is decoded for width x height in config and then
 * passed through transformation, when set.
 */
public class ImageRequest {
    public String scheme;
    public String path;
    public int width;
    public int height;
    public Bitmap.Config config;
    public BaseTransformation transformation;
}
