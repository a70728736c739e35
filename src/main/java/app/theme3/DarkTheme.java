/*
 * Night variant of PictureColorTheme: it reports type 99, which the factory and copy use to choose
 * this class, paints every background as flat NIGHT_COLOR, uses the night popup drawable, and
 * reports dark, picture-free styling.
 */
package app.theme3;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.eliferun.music.R;

import androidx.appcompat.content.res.AppCompatResources;

import util.AppContext;
import util.MusicUtil;

public class DarkTheme extends PictureColorTheme {
    public static final int NIGHT_COLOR = 0xFF222222; //深色

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public boolean load(Context context) {
        return true;
    }

    @Override
    public Drawable getActivityBackground() {
        return new ColorDrawable(NIGHT_COLOR);
    }

    @Override
    public Drawable getTranslucentBackground() {
        return new ColorDrawable(NIGHT_COLOR);
    }

    @Override
    public Drawable getBlurredBackground() {
        return new ColorDrawable(NIGHT_COLOR);
    }

    @Override
    public boolean isNightTheme() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getDialogBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean hasPicture() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DarkTheme)) return false;
        DarkTheme that = (DarkTheme) o;
        return MusicUtil.isEqual(this.picturePath, that.picturePath);
    }

    @Override
    public int hashCode() {
        return picturePath != null ? picturePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DarkTheme{" +
                "mThemeColor=" + themeColor +
                ", mThumbRes=" + thumbRes +
                ", mPicturePath='" + picturePath + '\'' +
                '}';
    }
}
