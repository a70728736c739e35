package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import image.ImageRequest;

/**
 * A change applied to a decoded bitmap; getKey names it for caching. The base change crops the
 * bitmap to fill the requested size, keeping its center.
 */
public abstract class BaseTransformation {

    /**
     * Must differ for every distinct change, or cached results of different changes are mixed up.
     */
    public abstract String getKey();

    /**
     * May return null when the bitmap cannot be made; a bitmap that already has the size is
     * returned as it is.
     */
    public Bitmap transform(Bitmap bitmap, ImageRequest request) {
        // A request with no positive size leaves the bitmap untouched; so does a null bitmap.
        if (bitmap == null || request.width <= 0 || request.height <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == request.width && height == request.height) {
            return bitmap;
        }
        // The larger ratio, so both sides cover the target: 200×100 into 100×100 gives scale
        // max(0.5, 1.0) = 1.0.
        float scale = Math.max(request.width / (float) width, request.height / (float) height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centers the overflow: for that example x moves by (100 − 200) / 2 = −50, keeping the
        // middle 100 columns.
        matrix.postTranslate((request.width - width * scale) / 2f, (request.height - height * scale) / 2f);
        // ARGB_8888 when the request names no config.
        Bitmap.Config config = request.config != null ? request.config : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(request.width, request.height, config);
        // Filtering smooths the scaled pixels; the input bitmap is left as it is, not recycled.
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
