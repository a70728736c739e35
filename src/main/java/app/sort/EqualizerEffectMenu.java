/*
 * Lists the equalizer presets from EffectManager's shared state as a popup, each with an icon and
 * a localized name, and marks the selected one in the theme accent colour. Each item's id is the
 * preset's index in the state's effect list, so highlighting, clicks and long-clicks all work by
 * that index. A click selects the preset in the shared state, while a long-click hands the Effect
 * object to the EffectListener instead. After construction the list scrolls to the selected index.
 */
package app.sort;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.equalizer.EffectListener;
import equalizer.EffectManager;
import equalizer.EqualizerState;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import skin.Theme;
import util.ListUtils;
import util.ScreenUtil;

public class EqualizerEffectMenu extends BasePopupMenu implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final EqualizerState effectManager;
    private final EffectListener listener;
    /**
     * Indexed by effect id minus 2. It holds 22 icons, so ids 2 to 23 map directly.
     */
    private static final int[] effectIcons = new int[]{R.drawable.vector_effect_defined, R.drawable.vector_effect_classical, R.drawable.vector_effect_dance, R.drawable.vector_effect_straightness, R.drawable.vector_effect_folk, R.drawable.vector_effect_heavymetal, R.drawable.vector_effect_hiphop, R.drawable.vector_effect_jazz, R.drawable.vector_effect_pop, R.drawable.vector_effect_rock, R.drawable.vector_effect_acoustic, R.drawable.vector_effect_bassboost, R.drawable.vector_effect_trebleboost, R.drawable.vector_effect_vocalboost, R.drawable.vector_effect_headphone, R.drawable.vector_effect_deep, R.drawable.vector_effect_electronic, R.drawable.vector_effect_latin, R.drawable.vector_effect_loud, R.drawable.vector_effect_lounge, R.drawable.vector_effect_piano, R.drawable.vector_effect_rb};

    public static int getEffectIcon(Effect effect) {
        // Example: id 2 gives index 0 and id 23 gives index 21, the last entry. Id 1 or id 24
        // falls outside the array and gets index 0.
        int pos = effect.getEffectId() - 2;
        if (pos < 0 || pos >= effectIcons.length) {
            pos = 0;
        }
        return effectIcons[pos];
    }

    public EqualizerEffectMenu(ActivityEqualizer activity, EffectListener listener) {
        super(activity, false);
        this.listener = listener;
        this.effectManager = EffectManager.getInstance().getState();
        init();
        // Posted to the view's queue, so the scroll runs after the constructor has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(getCurrentEffectIndex());
            }
        });
    }

    private int getCurrentEffectIndex() {
        return effectManager.getSelectedIndex();
    }

    @Override
    protected void updateItemView(TextView textView, PopupItem item, Theme theme) {
        super.updateItemView(textView, item, theme);
        textView.setTextColor(item.getId() == getCurrentEffectIndex() ? theme.getAccentColor() : theme.getTextColor());
        textView.setSingleLine();
    }

    @Override
    protected java.util.List createItems() {
        java.util.List items = new ArrayList();
        List effects = this.effectManager.getEffects();
        // The loop starts at 1, so the entry at index 0 never appears in the menu, while item ids
        // stay equal to list indices.
        for (int i = 1; i < effects.size(); i++) {
            Effect effect = (Effect) effects.get(i);
            int iconRes = getEffectIcon(effect);
            // The icon resource id travels in the item through setColor.
            items.add(PopupItem.of(i).setSubtitle(effect.getLocalizedName(context)).setColor(iconRes));
        }
        return items;
    }

    @Override
    protected int getPopupWidth(java.util.List items) {
        // Caps the width at 60% of the screen width. For example, on a 1080px screen a 900px
        // natural width becomes 648.
        return Math.min(super.getPopupWidth(items), (int) (ScreenUtil.getScreenWidth(context) * 0.6f));
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        dismiss();
        // The index selected here is the same one getCurrentEffectIndex later compares against to
        // colour the items.
        effectManager.selectEffect(item.getId());
    }

    @Override
    protected boolean handleItemLongClick(PopupItem item) {
        List effects = this.effectManager.getEffects();
        int pos = item.getId();
        // A long-click on an index outside the current list does nothing, yet it still returns
        // true as handled.
        if (!ListUtils.isInvalidIndex(effects, pos)) {
            dismiss();
            listener.onEffectSelected((Effect) effects.get(pos));
        }
        return true;
    }

    @Override
    protected void showPopup(View anchorView) {
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    protected void updateItemIcon(ImageView imageView, PopupItem item, Theme theme) {
        super.updateItemIcon(imageView, item, theme);
        // The icon tint follows the same selected/unselected rule as the text colour.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(item.getId() == getCurrentEffectIndex() ? theme.getAccentColor() : theme.getTextColor()));
    }
}
