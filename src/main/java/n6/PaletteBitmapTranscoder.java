package n6;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Util;

/**
 * Lets Glide load a PaletteBitmap (as(PaletteBitmap.class)): the palette is made from the
 * decoded bitmap, which goes back to the pool when Glide recycles the result.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {
    private final BitmapPool bitmapPool;

    public PaletteBitmapTranscoder(Glide glide) {
        this.bitmapPool = glide.getBitmapPool();
    }

    @Override
    public Resource<PaletteBitmap> transcode(Resource<Bitmap> toTranscode, Options options) {
        Bitmap bitmap = toTranscode.get();
        PaletteBitmap result = new PaletteBitmap(bitmap, Palette.from(bitmap).generate());
        return new Resource<PaletteBitmap>() {
            @Override
            public Class<PaletteBitmap> getResourceClass() {
                return PaletteBitmap.class;
            }

            @Override
            public PaletteBitmap get() {
                return result;
            }

            @Override
            public int getSize() {
                return Util.getBitmapByteSize(bitmap);
            }

            @Override
            public void recycle() {
                bitmapPool.put(bitmap);
            }
        };
    }
}
