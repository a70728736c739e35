/*
 * Binds the footer row of a RecyclerView list. Its scan button opens the music scan screen, and
 * four of its views take colors from the current theme. applySkin passes the row and this holder
 * to ThemeManager.applyView, and applyTheme styles a view only when it is given one of those four
 * keys.
 */
package app.library.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.ScanMusicActivity;

import skin.Theme;
import app.theme.ThemeAware;
import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableFactory;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements ThemeAware, View.OnClickListener {

    public FolderFooterHolder(View itemView) {
        super(itemView);
        View scan = itemView.findViewById(R.id.folder_footer_scan);
        scan.setOnClickListener(this);
    }

    /**
     * After styling the view, returns true when the key names one of the footer's four styled
     * views. Any other key returns false and leaves the view untouched. The casts assume each key
     * comes with the matching view type.
     */
    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Light themes get dark translucent colors and dark themes light translucent ones, so the
        // footer shows against either background.
        if ("folderFootDes".equals(key)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0x8A000000 : 0x80FFFFFF);
            return true;
        }
        if ("folderFootScanBg".equals(key)) {
            // Both fill colors follow the light or dark theme. The 100dp corner radius is
            // converted to pixels for the view's display density.
            view.setBackground(DrawableFactory.createRoundRectBackground(theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF, theme.isLightTheme() ? 0x0D000000 : 0x26FFFFFF, DensityUtils.dp2px(view.getContext(), 100f)));
            return true;
        }
        if ("folderFootScanIcon".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getAccentColor()));
            return true;
        }
        if ("folderFootScanText".equals(key)) {
            ((TextView) view).setTextColor(theme.getAccentColor());
            return true;
        }
        return false;
    }

    public void applySkin(Theme theme) {
        ThemeManager.getInstance().applyView(itemView, theme, this);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the view's context to be an Activity; a wrapped context would throw
        // ClassCastException.
        ScanMusicActivity.start((Activity) v.getContext(), true);
    }
}
