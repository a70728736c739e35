/*
 * Produces the bitmaps and colors that picture themes display. loadBlurredBitmap sizes a request
 * from the screen size and blur radius, picks a file or assets source from the path prefix, and
 * hands it to ImageLoader with a BlurTransformation that blurs the decoded bitmap. pickThemeColor
 * samples a color from the bottom of such a bitmap, and saveBitmap writes a bitmap out as JPEG.
 * Failures are logged and turned into the default color, false or null rather than thrown.
 */
package app.theme3;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import androidx.palette.graphics.Palette;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import blur.FastBlur;
import blur.RenderScriptBlur;

import download.DownloadManager;

import image.ImageLoader;
import image.ImageRequest;

import transform.BaseTransformation;

import util.AppConfig;
import util.AppContext;
import util.ColorCheck;
import util.ScreenUtil;

public abstract class BitmapUtils {
    //从图片底部区域挑选颜色作为主题颜色
    public static int pickThemeColor(Bitmap bitmap, int def) {
        try {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Palette only scans the bottom quarter (for height 1000, rows 750 to 1000) and
                // skips colors ColorCheck excludes; vibrant is tried before dominant, and a result
                // equal to def counts as not found.
                Palette palette = Palette.from(bitmap)
                        .addFilter((rgb, hsl) -> !ColorCheck.isExcluded(rgb))
                        .setRegion(0, height * 3 / 4, width, height)
                        .generate();
                int color = palette.getVibrantColor(def);
                if (color != def && !ColorCheck.isExcluded(color)) return color;
                color = palette.getDominantColor(def);
                if (color != def && !ColorCheck.isExcluded(color)) return color;
                // When the palette gives nothing usable, single pixels on the last row are tried:
                // center, then left edge, then right edge; if all are excluded, def is returned.
                int test = bitmap.getPixel(width / 2, height - 1);
                if (!ColorCheck.isExcluded(test)) return test;
                test = bitmap.getPixel(0, height - 1);
                if (!ColorCheck.isExcluded(test)) return test;
                test = bitmap.getPixel(width - 1, height - 1);
                if (!ColorCheck.isExcluded(test)) return test;
            }
        } catch (Exception e) {
            AppConfig.logError("BitmapUtils", e);
        }
        return def;
    }

    /**
     * Blurs the bitmap produced by the base transformation; getKey includes the radius, so two
     * radii give two different keys.
     */
    public static class BlurTransformation extends BaseTransformation {
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageRequest options) {
            bitmap = super.transform(bitmap, options);
            if (bitmap == null || bitmap.isRecycled()) return null;
            if (radius <= 0) return bitmap;
            Bitmap res = null;
            // A bitmap without a known config is blurred by FastBlur as ARGB_8888.
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            // RenderScript is only tried below radius 25; larger radii, or an RSRuntimeException,
            // fall through to FastBlur, so a radius of 120 always uses FastBlur.
            if (radius < 25) {
                try {
                    res = RenderScriptBlur.blur(AppContext.getInstance().getApplication(), bitmap, radius);
                } catch (RSRuntimeException e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
            }
            if (res == null) {
                res = FastBlur.blur(bitmap, radius, false, config);
            }
            return res;
        }
    }

    /**
     * Writes the bitmap to path as JPEG; false when it can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            AppConfig.logError("BitmapUtils", e);
            return false;
        }
    }

    //耗时的方法，不建议在UI线程调用
    // 图片可能返回null
    public static Bitmap loadBlurredBitmap(String picuter, int radius) {
        try {
            Application context = AppContext.getInstance().getApplication();
            int w = ScreenUtil.getScreenWidth(context);
            int h = ScreenUtil.getScreenHeight(context);
            //按模糊半径缩小尺寸，以展示模糊效果
            if (radius > 0) {
                float screenWidth = w;
                // Worked example for a 1080x1920 screen: radius 10 gives 1080 - 216 = 864, floored
                // to a multiple of 40 as 840, and height 840/1080*1920 = 1493; radius 120 drives
                // the width negative, so the 80 minimum wins and the result is 80x142.
                w = (int) Math.max(80, w - w * radius / 50f);
                w = w / 40 * 40; //向下取整
                h = (int) (w / screenWidth * h);
            }

            ImageRequest options = new ImageRequest();
            options.config = Bitmap.Config.ARGB_8888;
            options.width = w;
            options.height = h;
            // URLs are read from their downloaded copy via DownloadManager, paths starting with
            // skin from assets, and anything else as a local file; a null picuter throws here and
            // so yields null.
            if (picuter.startsWith("http")) {
                options.scheme = "file";
                options.path = DownloadManager.getFilePath(picuter);
            } else if (picuter.startsWith("skin")) {
                options.scheme = "assets";
                options.path = picuter;
            } else {
                options.scheme = "file";
                options.path = picuter;
            }
            options.transformation = new BlurTransformation(radius);
            return ImageLoader.loadBitmap(context, options, null, true);
        } catch (Exception e) {
            AppConfig.logError("BitmapUtils", e);
            return null;
        }
    }
}
