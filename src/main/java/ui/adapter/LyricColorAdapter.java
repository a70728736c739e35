/*
 * Shows a fixed array of colour swatches and marks the swatch equal to the selected colour with an
 * outlined background. setSelectedColor stores the colour and refreshes every row with an
 * "updateState" payload, which only redraws the outline. A click passes the swatch's colour and
 * position to the listener; the swatch only shows as selected once setSelectedColor is called.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.util.List;

import listener.ListItemClickListener;
import util.DensityUtils;
import util.DrawableFactory;

public class LyricColorAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ListItemClickListener listener;
    private final int[] colors;
    /**
     * Compared by int value, so if the array holds a colour twice, both swatches show as selected.
     * It starts at 0, which matches a swatch with that value.
     */
    private int selectedColor;

    public LyricColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Searches the whole payload list rather than only the first entry, so a merged batch of
        // payloads still takes the light path.
        if (payloads.contains("updateState")) {
            ((ColorHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorHolder) holder).bind(colors[position]);
    }

    public void setOnColorClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private int color;

        public ColorHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            // A rounded swatch is set as the image. The selection outline goes on the background,
            // so each can change without replacing the other.
            Drawable drawable = DrawableFactory.createRoundRect(DensityUtils.dp2px(context, 4), color);
            image.setImageDrawable(drawable);
            updateSelection();
        }

        void updateSelection() {
            if (selectedColor == this.color) {
                // The outline is drawn in the swatch's own colour, around the image.
                Drawable drawable = DrawableFactory.createStrokeRoundRect(DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 2), this.color, 0x33ffffff);
                image.setBackground(drawable);
            } else {
                image.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View view) {
            if (null != listener) {
                // With no listener set, clicks do nothing. The colour from the last bind is sent
                // along with the current adapter position.
                listener.onItemClick(color, view, getAdapterPosition());
            }
        }
    }
}
