package image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.image.ImageOptions;
import util.AppConfig;
import util.DensityUtils;
import util.MusicPathUtil;

/**
 * Loads artwork into ImageViews with Glide, showing the options' default drawable while loading
 * and when a song or set has no picture; also decodes bitmaps for themes.
 */
public abstract class ImageLoader {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Weighed in bytes: an eighth of the largest heap. A 256 MiB heap gives 32 MiB, room for eight
     * 1024x1024 ARGB_8888 bitmaps of 4 MiB each.
     */
    private static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Must be in bytes, the unit of the cache's maximum size.
                    return bitmap.getByteCount();
                }
            };

    /**
     * Shows the picture of item: a Music's artwork, a MusicSet's cover, or any other Glide model
     * (path, Uri, resource id); a null item or a missing picture shows options.defaultRes. Views of
     * a destroyed activity are left alone.
     */
    public static void display(ImageView view, Object item, ImageOptions options) {
        Context context = view.getContext();
        // Glide.with throws for a destroyed activity; the view keeps what it shows.
        if (isDestroyed(context)) {
            return;
        }
        // The same drawable shows while loading (placeholder), on failure (error) and for a null
        // model (fallback).
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(options.defaultRes)
                .error(options.defaultRes)
                .fallback(options.defaultRes);
        // circle wins over cornerDp. A cornerDp of 0 or less leaves the picture as Glide scales
        // it.
        if (options.circle) {
            requestOptions = requestOptions.circleCrop();
        } else if (options.cornerDp > 0) {
            // Cropped first, so the corners are rounded on the picture at the view's size.
            requestOptions = requestOptions.transform(new CenterCrop(),
                    new RoundedCorners(DensityUtils.dp2px(context, options.cornerDp)));
        }
        // Cleared first, so hasImage stays false until this request succeeds; a failed load leaves
        // it false.
        view.setTag(R.id.image_loaded, Boolean.FALSE);
        Glide.with(view).load(getModel(item)).apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // False lets Glide show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        view.setTag(R.id.image_loaded, Boolean.TRUE);
                        // False lets Glide put the drawable into the view.
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * What Glide loads for an item: the artwork path of a Music, the cover of a MusicSet, else the
     * item itself.
     */
    private static Object getModel(Object item) {
        if (item instanceof Music) {
            return getImageUrl((Music) item);
        }
        if (item instanceof MusicSet) {
            MusicSet set = (MusicSet) item;
            // A network path wins over the album id.
            if (!TextUtils.isEmpty(set.getAlbumNetPath())) {
                return set.getAlbumNetPath();
            }
            return set.getAlbumId() > 0 ? ContentUris.withAppendedId(ALBUM_ART_URI, set.getAlbumId()) : null;
        }
        return item;
    }

    /**
     * The song's artwork path, or null when it has none.
     */
    public static String getImageUrl(Music music) {
        String art = music.getAlbumArt();
        // An empty path counts as no picture, so the fallback drawable is shown.
        return TextUtils.isEmpty(art) ? null : art;
    }

    /**
     * Loads item with defaultRes as its default drawable.
     */
    public static void load(ImageView view, Object item, int defaultRes) {
        // No rounded corners, no circle.
        display(view, item, new ImageOptions(defaultRes, 0, false, null));
    }

    public static void load(ImageView view, Object item, ImageOptions options) {
        display(view, item, options);
    }

    /**
     * Loads the picture the options carry.
     */
    public static void load(ImageView view, ImageOptions options) {
        display(view, options.source, options);
    }

    public static void load(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadImage(ImageView view, Object item, int defaultRes) {
        load(view, item, defaultRes);
    }

    public static void loadImage(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadCover(ImageView view, Music music, int defaultRes) {
        load(view, music, defaultRes);
    }

    public static void loadMusicSetCover(ImageView view, MusicSet musicSet, int defaultRes) {
        load(view, musicSet, defaultRes);
    }

    /**
     * Song artwork with cornerDp rounded corners.
     */
    public static void loadMusic(ImageView view, Music music, int cornerDp) {
        display(view, music, ImageOptions.create(cornerDp, false));
    }

    public static void loadMusic(ImageView view, Music music, ImageOptions options) {
        display(view, music, options);
    }

    public static void loadMusicCover(ImageView view, Music music, int cornerDp) {
        loadMusic(view, music, cornerDp);
    }

    public static void loadMusicImage(ImageView view, Music music, ImageOptions options) {
        display(view, music, options);
    }

    public static void loadMusicWithOptions(ImageView view, Music music, ImageOptions options) {
        display(view, music, options);
    }

    /**
     * A set's cover with cornerDp rounded corners, the album drawable when it has none.
     */
    public static void loadMusicSet(ImageView view, MusicSet musicSet, int cornerDp) {
        display(view, musicSet, new ImageOptions(R.drawable.album_default, cornerDp, false, null));
    }

    /**
     * Shows the drawable directly, after cancelling any load still running for the view.
     */
    public static void loadDrawable(ImageView view, Drawable drawable) {
        // Cancelled first, so a Glide result arriving late can't replace the drawable.
        cancel(view);
        view.setImageDrawable(drawable);
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        loadDrawable(view, drawable);
    }

    public static void loadResource(ImageView view, int resId) {
        cancel(view);
        view.setImageResource(resId);
    }

    public static void setResource(ImageView view, int resId) {
        loadResource(view, resId);
    }

    private static void cancel(ImageView view) {
        // Glide.with would throw for a destroyed activity; the tag is reset either way.
        if (!isDestroyed(view.getContext())) {
            Glide.with(view).clear(view);
        }
        view.setTag(R.id.image_loaded, Boolean.FALSE);
    }

    /**
     * Whether the view shows a loaded picture rather than a default drawable.
     */
    public static boolean hasImage(ImageView view) {
        return Boolean.TRUE.equals(view.getTag(R.id.image_loaded));
    }

    /**
     * Whether the context belongs to an activity that is finishing or destroyed, where Glide must
     * not start loads.
     */
    public static boolean isDestroyed(Context context) {
        // Unwraps ContextWrappers, such as a theme wrapper, until an activity is reached. Any
        // other context counts as not destroyed.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * A new file for a cropped theme picture (a cached decode of an earlier one must not stand in).
     */
    public static File getCropFile() {
        // Named by the millisecond, so two calls within the same millisecond get the same file.
        return cacheFile("crop_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A new file for a cropped artwork, so that each track keeps its own; with delete, a file
     * already at that path is removed first.
     */
    public static File getArtworkFile(boolean delete) {
        File file = ImageUtil.createCropFile(false);
        if (delete) {
            file.delete();
        }
        return file;
    }

    private static File cacheFile(String name) {
        File file = new File(MusicPathUtil.getRootPath() + "cache/" + name);
        // The directories are made here; if that fails, the failure shows only when the file is
        // written.
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Decodes the request's picture ("assets" scheme from the app's assets, else a file) at about
     * the requested size, then applies its transformation. Blocks, so it is for background
     * threads. With cache the result is kept in memory under key (built from the request when
     * null) and reused. Returns null when the picture can't be read.
     */
    public static Bitmap loadBitmap(Context context, ImageRequest request, String key, boolean cache) {
        if (key == null) {
            // Scheme "assets", path "bg/a.jpg", 720x1280 and no transformation give
            // "assets:bg/a.jpg@720x1280". The same path at another size or with another
            // transformation is cached apart.
            key = request.scheme + ":" + request.path + "@" + request.width + "x" + request.height
                    + (request.transformation != null ? "#" + request.transformation.getKey() : "");
        }
        if (cache) {
            Bitmap cached = bitmapCache.get(key);
            // A recycled bitmap counts as a miss; the new decode replaces it.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap = decode(context, request);
        if (bitmap != null && request.transformation != null) {
            // The transformed bitmap is the one cached and returned.
            bitmap = request.transformation.transform(bitmap, request);
        }
        if (cache && bitmap != null) {
            // Nulls are not cached, so a failed picture is read again on every call.
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, ImageRequest request) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. The stream is opened a second time because this
            // pass uses it up.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, request)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Halves the size while both sides stay at least the requested ones.
            int sample = 1;
            // A 4000x3000 picture requested at 1000x1000 stops at sample 2 and decodes at
            // 2000x1500, since 3000 / 4 = 750 would be too small. A width or height of 0 or less
            // decodes at full size.
            while (request.width > 0 && request.height > 0
                    && options.outWidth / (sample * 2) >= request.width
                    && options.outHeight / (sample * 2) >= request.height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            if (request.config != null) {
                // Without a config BitmapFactory uses its default, ARGB_8888.
                options.inPreferredConfig = request.config;
            }
            try (InputStream in = open(context, request)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // A missing file or asset ends here with null; decodeStream also returns null for data
            // it can't decode.
            AppConfig.logError("ImageLoader", e);
            return null;
        }
    }

    private static InputStream open(Context context, ImageRequest request) throws Exception {
        // Compared exactly; any other scheme, null included, is read as a file path.
        if ("assets".equals(request.scheme)) {
            return context.getAssets().open(request.path);
        }
        return new FileInputStream(request.path);
    }
}
