/*
 * Shows a list of image Uris as attachment tiles, with a trailing add tile while fewer than five
 * are held. setItems copies the given list into the adapter's own list, pads it with the
 * PLACEHOLDER marker and hands it to the base adapter. Each AttachmentHolder binds one Uri: the
 * marker shows only the add button, and any other Uri shows a Glide-loaded image with a remove
 * button. Both buttons use the holder as their click listener, so their clicks reach the click
 * handling inherited from BaseItemHolder.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;
import skin.Theme;
import theme.ThemeManager;
import util.DensityUtils;
import util.DrawableFactory;

public class AttachmentAdapter extends BaseItemAdapter {
    /**
     * Marker for the add tile. bindUri compares by reference, so only this exact instance shows
     * the add button, and a different Uri object binds as an image even if it is equal.
     */
    public static final Uri PLACEHOLDER = Uri.EMPTY;
    /**
     * Owned by the adapter and refilled on every setItems; the caller's list is copied in, not
     * kept.
     */
    private final List items = new ArrayList<>();

    public AttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void setItems(List list) {
        // Example: three Uris give four items, the last being PLACEHOLDER; five or more Uris get
        // no add tile; a null list yields just the placeholder.
        items.clear();
        if (null != list) items.addAll(list);
        if (items.size() < 5) items.add(PLACEHOLDER);
        super.setItems(items);
    }

    @NonNull
    @Override
    public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentHolder(this, inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }

    public static class AttachmentHolder extends BaseItemHolder {

        private final ImageView imageView;
        private final View removeButton;
        private final ImageView addButton;

        public AttachmentHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.item_image);
            removeButton = itemView.findViewById(R.id.item_remove);
            addButton = itemView.findViewById(R.id.item_add);

            // Clears the whole-tile click listener so only the add and remove buttons react.
            itemView.setOnClickListener(null);
            removeButton.setOnClickListener(this);
            addButton.setOnClickListener(this);

            // Six dp corner radius, in pixels, for the add button's pressed-state background. The
            // colours depend on whether the theme is light, and they are read once when the holder
            // is built.
            int round = DensityUtils.dp2px(itemView.getContext(), 6f);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            addButton.setBackground(
                    DrawableFactory.createPressedRoundRect(theme.isLightTheme() ? 0x0d000000 : 0x1affffff, theme.isLightTheme() ? 0x26000000 : 0x33ffffff, round));

            ImageViewCompat.setImageTintList(addButton, ColorStateList.valueOf(theme.isLightTheme() ? 0x40000000 : 0xffffffff));
        }

        @Override
        public void refreshState() {
        }

        @Override
        public void bind(Object item) {
            bindUri((Uri) item);
        }

        public void bindUri(Uri uri) {
            if (uri == PLACEHOLDER) {
                imageView.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                Context context = imageView.getContext();
                // Glide is skipped when ImageLoader reports the context as destroyed, but the
                // visibility still switches to the image layout.
                if (!ImageLoader.isDestroyed(context)) {
                    Glide.with(context).load(uri).into(imageView);
                }
                imageView.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }
    }
}
