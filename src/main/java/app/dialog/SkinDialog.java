/*
 * Bottom dialog that lists the themes of the current skin group in a horizontal row, with OK and
 * cancel buttons. The theme active when the view is built is kept in originalSkin. On dismiss,
 * unless OK was pressed, that theme is restored if the adapter's current theme differs. applyTheme
 * refreshes the list and background when the theme changes while the dialog is open, and the
 * memory cache is cleared when the view is destroyed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.util.Arrays;
import java.util.List;

import cache.MemoryCache;

import dialog.BaseBottomDialog;

import util.CollectionUtil;
import util.DensityUtils;

import ui.adapter.ThemeAdapter;

import skin.SkinGroup;

import app.theme3.CustomColorThemeFactory;
import app.theme3.PictureColorTheme;

import skin.Theme;
import theme.ThemeManager;

public class SkinDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * True only when the dialog was closed with OK; any other dismissal leaves it false.
     */
    private boolean confirm = false;
    private ThemeAdapter adapter;
    private PictureColorTheme originalSkin;

    private void loadSkinList() {
        ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).loadThemeGroups(activity, true, module -> {
            if (module.getResultCode() == 1) {
                final SkinGroup skinGroup = (SkinGroup) CollectionUtil.findFirst((List) module.getData(), item -> ((SkinGroup) item).isCurrent());
                if (skinGroup != null)
                    adapter.setThemes(skinGroup.getThemes());
            }
        });
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme()).getBackgroundDrawable();
    }

    @Override
    public void applyTheme(Theme theme) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Rebuilds the background with the stored style, so it picks up the drawable from
        // getBackgroundDrawable for the new theme.
        updateBackground(createBackground(backgroundStyle));
        super.applyTheme(theme);
    }

    @Override
    protected float[] getCornerRadii() {
        // The radii are four x/y pairs starting at the top-left corner. Filling the first four
        // rounds the top-left and top-right corners by 16dp and leaves the bottom square.
        float[] fs = new float[8];
        Arrays.fill(fs, 0, 4, DensityUtils.dp2px(activity, 16));
        return fs;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_skin, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ThemeAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Snapshot taken before the user picks anything; onDismiss restores it on cancel.
        originalSkin = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        adapter.setCurrentTheme(originalSkin);
        loadSkinList();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss; only OK marks the choice as confirmed.
        confirm = v.getId() == R.id.dialog_button_ok;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MemoryCache.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reverts to the snapshot only if the selection moved away from it.
        if (!confirm) {
            PictureColorTheme skin = adapter.getCurrentTheme();
            if (skin != null && !skin.equals(originalSkin))
                ThemeManager.getInstance().setCurrentTheme(originalSkin);
        }
    }
}
