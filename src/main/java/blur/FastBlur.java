/*
 * Blurs a bitmap, in place or on a copy, with a stack blur. A row pass writes each row's blurred
 * channels into r, g and b, then a column pass blurs those back into pix, keeping each pixel's
 * alpha. Each pass slides a window of div pixels along the line and updates running sums instead
 * of adding the whole window again.
 */
package blur;

import android.graphics.Bitmap;

/**
 * Stack blur done in Java: each pixel becomes a weighted average of its neighbours within radius,
 * the nearer ones weighing more, first along the rows and then along the columns. Works for any
 * radius, unlike RenderScript's blur.
 */
public final class FastBlur {

    private FastBlur() {
    }

    /**
     * Blurs the bitmap itself when reuse is allowed and it is mutable in config; otherwise a copy
     * in config. The alpha of each pixel is kept.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap;
        // The source is changed only when the caller allows it and it is mutable in the wanted
        // config; otherwise a mutable copy in config is blurred and the source is left untouched.
        if (canReuseInBitmap && source.isMutable() && source.getConfig() == config) {
            bitmap = source;
        } else {
            bitmap = source.copy(config, true);
        }
        // A radius below 1 returns the bitmap unblurred, which may be the copy.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int div = radius + radius + 1;
        int r1 = radius + 1;
        // Sum of the weights 1, 2, ..., r1, ..., 2, 1 of the stack.
        int divsum = r1 * r1;
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        // vmin caches where the entering pixel lies, per column and then per row; it is sized for
        // the longer side because both passes use it.
        int[] vmin = new int[Math.max(w, h)];
        // A circular buffer of div RGB triples holding the window; stackpointer marks its centre.
        int[][] stack = new int[div][3];

        int yw = 0;
        int yi = 0;
        for (int y = 0; y < h; y++) {
            int rsum = 0, gsum = 0, bsum = 0;
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            // Fills the window for the row's first pixel, repeating pixel 0 left of the edge and
            // the last pixel beyond the right; routsum takes the centre and left half, rinsum the
            // right half.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                // With radius 1 the weights are 1, 2, 1 and divsum is 4, so channel values 0, 100,
                // 200 give (0 + 200 + 200) / 4 = 100.
                r[yi] = rsum / divsum;
                g[yi] = gsum / divsum;
                b[yi] = bsum / divsum;
                // Moving right lowers by one the weight of each left-half entry, centre included.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // This slot holds the leftmost entry, now at weight zero; it leaves routsum and is
                // overwritten by the entering pixel.
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // The entering column x + r1, clamped to the last column, is the same for
                    // every row, so it is computed on the first row only.
                    vmin[x] = Math.min(x + r1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (p >> 16) & 0xff;
                sir[1] = (p >> 8) & 0xff;
                sir[2] = p & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                // Each right-half entry, the new one included, gains one unit of weight as the
                // centre approaches.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                // The next slot becomes the centre, so its value moves from the incoming to the
                // outgoing sum.
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }

        for (int x = 0; x < w; x++) {
            int rsum = 0, gsum = 0, bsum = 0;
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            // The same sliding window runs down each column of r, g and b, stepping by w; rows
            // above the top clamp to row 0.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops growing once i reaches hm, so offsets below the image repeat the last
                // row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha byte and packs the averaged channels, each at most 255,
                // back in.
                pix[yi] = (pix[yi] & 0xff000000) | (rsum / divsum << 16) | (gsum / divsum << 8) | bsum / divsum;
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
