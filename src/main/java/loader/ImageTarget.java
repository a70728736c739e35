package loader;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a loaded bitmap in an ImageView.
 */
public class ImageTarget extends BitmapImageViewTarget {

    public ImageTarget(ImageView view) {
        super(view);
    }
}
