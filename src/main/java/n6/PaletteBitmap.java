package n6;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * A loaded bitmap with the palette of its colours.
 */
public class PaletteBitmap {
    public final Bitmap bitmap;
    public final Palette palette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }
}
