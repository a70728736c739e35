/*
 * Theme backed by a background picture. load decodes two versions of picturePath through
 * BitmapUtils: one blurred by blurRadius for the activity background, and one heavily blurred
 * (radius 120) whose sampled color becomes blurColor. The drawable getters then wrap these bitmaps
 * in OverlayDrawables tinted with overlayColor or a fixed dark overlay. load must run before the
 * getters, and since decoding is slow it belongs off the UI thread. Without the blurred bitmap the
 * theme reports a light background, and the translucent and dialog backgrounds fall back to flat
 * light drawables.
 */
package app.theme3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.eliferun.music.R;

import skin.AbstractTheme;
import skin.OverlayDrawable;

import util.AppContext;
import util.DensityUtils;
import util.DrawableFactory;
import util.MusicPathUtil;
import util.MusicUtil;

public class PictureColorTheme extends AbstractTheme {
    protected int themeColor;
    protected int thumbRes; // 本地
    protected String picturePath; // 本地或者网络
    protected int blurRadius = 0;
    protected int overlayColor = 0x33000000;

    /**
     * Decoded by load and shared with copies made with copyBitmap true; null until loaded.
     */
    private Bitmap bitmap;
    private Bitmap blurBitmap;
    private int blurColor = 0x1AFFFFFF;//从模糊图片中挑选的颜色

    @Override
    public int getTitleColor() {
        return 0x33000000;
    }

    @Override
    public int getMaskColor() {
        return 0x1A000000;
    }

    @Override
    public int getItemPressedColor() {
        return isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
    }

    @Override
    public int getDefaultThemeColor() {
        return 0xFFFFCF4D;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean load(Context context) {
        // Each bitmap is decoded only while still null, so repeated loads, or loads of a copy that
        // shares bitmaps, do no decoding; success depends only on the main bitmap, so a missing
        // blurred bitmap still counts as loaded.
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBlurredBitmap(picturePath, blurRadius);
        }
        if (blurBitmap == null) {
            blurBitmap = BitmapUtils.loadBlurredBitmap(picturePath, 120);
            // pickThemeColor returns the default 0x1AFFFFFF when blurBitmap is null.
            blurColor = BitmapUtils.pickThemeColor(blurBitmap, 0x1AFFFFFF);
        }
        return bitmap != null;
    }

    @Override
    public Drawable getActivityBackground() {
        Resources resources = AppContext.getInstance().getApplication().getResources();
        OverlayDrawable colorDrawable = new OverlayDrawable(new BitmapDrawable(resources, bitmap));
        colorDrawable.setOverlayColor(overlayColor);
        return colorDrawable;
    }

    @Override
    public Drawable getTranslucentBackground() {
        // Without the blurred bitmap a flat light gray is used; otherwise the blurred picture at
        // 90% alpha sits under a fixed translucent dark overlay that ignores overlayColor.
        if (blurBitmap == null) return new ColorDrawable(0xFFF9F9F9);
        Resources resources = AppContext.getInstance().getApplication().getResources();
        BitmapDrawable drawable = new BitmapDrawable(resources, blurBitmap);
        drawable.setAlpha(0xE6);//90%
        OverlayDrawable colorDrawable = new OverlayDrawable(drawable);
        colorDrawable.setOverlayColor(0xBF2A3139);
        return colorDrawable;
    }

    public Drawable getBlurredBackground() {
        Resources resources = AppContext.getInstance().getApplication().getResources();
        OverlayDrawable colorDrawable = new OverlayDrawable(new BitmapDrawable(resources, blurBitmap));
        colorDrawable.setOverlayColor(overlayColor);
        return colorDrawable;
    }

    @Override
    public int getDividerColor() {
        return 0x08FFFFFF;
    }

    @Override
    public boolean isLightStatusBar() {
        return isLightBackground();
    }

    @Override
    public boolean isLightBackground() {
        // The background counts as light only when no blurred bitmap was loaded, and
        // isLightStatusBar follows this.
        return blurBitmap == null;
    }

    @Override
    public Drawable getPopupBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg);
    }

    @Override
    public Drawable getTitleBackground() {
        return new ColorDrawable(getTitleColor());
    }

    @Override
    public Drawable getDialogBackground() {
        Context context = AppContext.getInstance().getApplication();
        // Falls back to a light rounded rectangle with a 12dp radius; otherwise the translucent
        // blurred look is wrapped in a RoundCornerDrawable with the same 12dp radius.
        if (blurBitmap == null) return DrawableFactory.createRoundRect(
                DensityUtils.dp2px(context, 12f), 0xFFF9F9F9);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blurBitmap);
        drawable.setAlpha(0xE6);//90%
        OverlayDrawable colorDrawable = new OverlayDrawable(drawable);
        colorDrawable.setOverlayColor(0xBF2A3139);
        return new RoundCornerDrawable(colorDrawable, DensityUtils.dp2px(context, 12));
    }

    @Override
    public boolean isLightNavigationBar() {
        return isLightTheme();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean hasPicture() {
        return true;
    }

    public PictureColorTheme copy(int type, boolean copyBitmap) {
        PictureColorTheme t;
        // Type 99 yields a DarkTheme, which does not inherit blurColor; any other type gets a
        // PictureColorTheme with blurColor carried over. Bitmaps are shared, not re-decoded, only
        // when copyBitmap is true.
        if (type == 99) {
            t = new DarkTheme();
        } else {
            t = new PictureColorTheme();
            t.blurColor = blurColor;
        }
        t.picturePath = picturePath;
        t.thumbRes = thumbRes;
        t.themeColor = themeColor;
        t.blurRadius = blurRadius;
        t.overlayColor = overlayColor;
        if (copyBitmap) {
            t.bitmap = bitmap;
            t.blurBitmap = blurBitmap;
        }
        return t;
    }

    public void setThumbRes(int thumbRes) {
        this.thumbRes = thumbRes;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBlurColor() {
        return blurColor;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getPictureFrom() {
        //图片来源：0 资源，1 本地，2 网络
        if (picturePath == null) return 1;
        // For example skin/res/bg_001.webp gives 0, an http URL gives 2 and /sdcard/a.jpg gives 1;
        // a null path also counts as 1.
        return picturePath.startsWith("skin") ? 0
                : picturePath.startsWith("http") ? 2 : 1;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public Object getThumbnail(int itemPosition) {
        // A resource id wins and is returned boxed; asset pictures become /android_asset/ paths
        // (skin/res/bg_001.webp gives /android_asset/skin/res/bg_001.webp), other paths pass
        // through unchanged, and with neither set the literal string "null" is returned.
        if (thumbRes != 0) return (Object) thumbRes;
        if (picturePath != null) return picturePath.startsWith("skin/") ?
                ("/android_asset/" + picturePath)
                : (picturePath);
        return "null";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PictureColorTheme)) return false;
        PictureColorTheme that = (PictureColorTheme) o;
        // Themes are equal when their normalized picture paths match, so colors, blur and bitmaps
        // do not affect equality.
        return MusicUtil.isEqual(MusicPathUtil.normalize(this.picturePath),
                MusicPathUtil.normalize(that.picturePath));
    }

    @Override
    public int hashCode() {
        return picturePath != null ? picturePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PictureColorTheme{" +
                "mThemeColor=" + themeColor +
                ", mThumbRes=" + thumbRes +
                ", mPicturePath='" + picturePath + '\'' + ""
                + ", mBitmap=" + bitmap
                + ", mBlurBitmap=" + blurBitmap +
                '}';
    }
}
