/*
 * Lays out one round swatch for each palette colour in the grid and rings the theme's current
 * colour. A tap closes the dialog and hands the swatch's colour to the custom colour theme
 * factory.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.eliferun.music.R;

import app.theme3.CustomColorThemeFactory;
import dialog.BaseBottomDialog;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * Picks the theme's accent colour from the factory's palette; the current one is ringed.
 */
public class AccentColorDialog extends BaseBottomDialog implements View.OnClickListener {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color, null);
        GridLayout grid = view.findViewById(R.id.accent_color_grid);
        // Sizes are converted from dp, so each swatch is 40dp across with an 8dp margin on every
        // side at any screen density.
        int size = DensityUtils.dp2px(activity, 40f);
        int margin = DensityUtils.dp2px(activity, 8f);
        int current = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        for (int color : CustomColorThemeFactory.PALETTE) {
            ImageView item = new ImageView(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // This is an exact int comparison, alpha included. Only a palette entry equal to the
            // current theme colour gets the 3dp white ring, and a current colour outside the
            // palette rings none.
            if (color == current) {
                circle.setStroke(DensityUtils.dp2px(activity, 3f), 0xFFFFFFFF);
            }
            item.setImageDrawable(circle);
            // The colour is stored under the grid's id as the tag key, and onClick reads it back
            // from there as an Integer.
            item.setTag(R.id.accent_color_grid, color);
            item.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(item, params);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The cast requires the current theme factory to be the custom colour one, which then
        // applies the new colour.
        int color = (Integer) v.getTag(R.id.accent_color_grid);
        ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).setThemeColor(color);
    }
}
