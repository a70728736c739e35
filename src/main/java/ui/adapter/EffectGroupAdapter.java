/*
 * Lists a fixed set of sound effects below a header view supplied by the caller, each with a use
 * button that shows and changes the effect type held by EffectManager. Position 0 is the header,
 * with view type 2, and each later position maps to the effect at position minus one. A click on a
 * use button either switches EffectManager to that effect or turns effects off if it was already
 * in use. refreshItems then rebinds the effect rows with an "updateState" payload, which only
 * recomputes the button state and leaves the icon and name alone.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

import equalizer.EffectManager;
import theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ViewUtil;

public class EffectGroupAdapter extends RecyclerView.Adapter {

    /**
     * Built once in the constructor. Its order fixes the row order, and each id is the value that
     * EffectManager's effect type is compared against.
     */
    private final List effects;
    /**
     * Wrapped as-is by the HeaderHolder for position 0; the adapter never binds it.
     */
    private View headerView;
    private LayoutInflater inflater;

    public EffectGroupAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        this.effects = buildEffects();
    }

    private static List buildEffects() {
        List list = new ArrayList<>();
        list.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        list.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        list.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        list.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        list.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        list.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return list;
    }

    public void refreshItems() {
        // The payload routes these rows to the light path in onBindViewHolder, which only
        // refreshes the selected state.
        notifyItemRangeChanged(1, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header at position 0.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the header; every other position keeps the default type and becomes an
        // EffectHolder.
        if (position == 0) return 2;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Only effect rows whose first payload is "updateState" take the partial update. The
        // header, and any other bind, fall through to the superclass, which calls the two-argument
        // onBindViewHolder for a full bind.
        if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectHolder) holder).updateUseState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == 2 ? new HeaderHolder(headerView) : new EffectHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding. For effects the index is offset by one: position 2 maps to
        // effects index 1, the 3D rotate entry.
        if (holder.getItemViewType() == 2) return;
        ((EffectHolder) holder).bind((EffectItem) effects.get(position - 1));
    }

    private static class EffectItem {
        int iconRes;
        int nameRes;
        int id;

        public EffectItem(int iconRes, int nameRes, int id) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.id = id;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final TextView nameText;
        private final TextView useButton;
        /**
         * Set by bind and read by updateUseState and onClick, so those rely on a bind having run
         * first.
         */
        private EffectItem effect;

        public EffectHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.group_effect_item_icon);
            nameText = itemView.findViewById(R.id.group_effect_item_name);
            useButton = itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);

            // The selected background uses the theme accent colour and the unselected one a fixed
            // colour. The text colour follows the same selected flag through a colour list, so
            // setSelected alone switches both.
            int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor(), stroke = DensityUtils.dp2px(itemView.getContext(), 100),
                    strokeSize = DensityUtils.dp2px(itemView.getContext(), 1.5f);
            ViewUtil.setBackground(useButton, ColorUtil.createSelectedDrawable(DrawableFactory.createStrokeRoundRect(stroke, strokeSize, color, 0x1aFFFFFF),
                    DrawableFactory.createStrokeRoundRect(stroke, strokeSize, 0x80FFFFFF, 0x1AFFFFFF), null));
            useButton.setTextColor(ColorUtil.createSelectedColorList(color, 0x80FFFFFF));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;
            icon.setImageResource(effect.iconRes);
            nameText.setText(effect.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // A row is in use when EffectManager's current effect type equals this row's id. The
            // selected drawable and the use or in-use text both follow that single flag.
            boolean inUse = EffectManager.getInstance().getEffectState().getEffectType() == effect.id;
            useButton.setSelected(inUse);
            useButton.setText(inUse ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View view) {
            // The selected flag reflects EffectManager as of the last bind or refresh. A row not
            // in use switches the effect type to its id; the row in use turns effects off. The
            // second argument, true, is passed through to EffectManager unchanged.
            if (!useButton.isSelected()) {
                EffectManager.getInstance().setEffectType(effect.id, true);
            } else {
                EffectManager.getInstance().setEffectEnabled(false, true);
            }
            // Rebinds every effect row, because switching to one effect also changes the state of
            // the row that was in use before.
            refreshItems();
        }
    }
}
