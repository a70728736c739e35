/*
 * Grid adapter for one theme group, showing a thumbnail per PictureColorTheme with a check mark on
 * the selected one. bindThemes puts the group's list straight into displayList. For custom groups
 * it first inserts a null entry at index 0, which getItemViewType turns into view type 0, an add
 * tile; every other entry becomes a ThemeHolder. setTheme stores the selection in the base
 * adapter, and each ThemeHolder reads it back in refreshState.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.dialog.SkinMenuDialog;
import group.ThemeGroup;
import image.ImageLoader;
import app.theme3.PictureColorTheme;
import util.MusicUtil;
import util.ViewUtil;

public class ThemeAdapter2 extends BaseItemAdapter {
    private boolean showAdd;

    public ThemeAdapter2(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A null entry is the add tile; any other entry is a theme.
        return null == item ? 0 : 1;
    }

    @NonNull
    @Override
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AddThemeHolder(this, inflater.inflate(R.layout.activity_theme_item_add, parent, false));
        }
        return new ThemeHolder(this, inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    public void setTheme(PictureColorTheme theme) {
        super.setSelectedItem(theme);
    }

    @SuppressWarnings("unchecked")
    public void bindThemes(ThemeGroup allThemes) {
        showAdd = allThemes.isCustom();
        List themes = allThemes.getThemes();
        // a leading null entry shows the add button
        if (showAdd && (themes.isEmpty() || null != themes.get(0))) {
            // Inserts only when the first entry is not already null, so calling bindThemes again
            // on the same group does not stack add tiles. Example: a custom group holding A and B
            // becomes null, A, B.
            themes.add(0, null);
        }
        displayList = themes; // the group's own list: ThemePagerAdapter adds to and removes from it
        notifyDataSetChanged();
    }

    public static class ThemeHolder extends BaseItemHolder implements View.OnLongClickListener {
        private final ImageView image;
        private final ImageView checkView;
        private final BaseActivity activity;

        public ThemeHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            image = itemView.findViewById(R.id.theme_image);
            checkView = itemView.findViewById(R.id.theme_check);
            image.setOnLongClickListener(this);
            image.setOnClickListener(this);
            activity = (BaseActivity) itemView.getContext();
        }

        @Override
        public void refreshState() {
            PictureColorTheme theme = (PictureColorTheme) getAdapter().getSelectedItem();
            // The check mark is hidden when the selected theme reports isHook, or when this
            // holder's item is not equal to it under MusicUtil.isEqual.
            boolean isHook = null != theme && theme.isHook();
            ViewUtil.setHidden(checkView, isHook || !MusicUtil.isEqual(item, theme));
        }

        @Override
        public void bind(Object item) {
            bindTheme((PictureColorTheme) item);
        }

        public void bindTheme(PictureColorTheme theme) {
            // The thumbnail may be a Drawable, a resource id, or anything else that
            // ImageLoader.load accepts, with default_pic_v as the fallback image.
            Object thumbnail = theme.getThumbnail(1);
            if (thumbnail instanceof Drawable) {
                ImageLoader.loadDrawable(image, (Drawable) thumbnail);
            } else if (thumbnail instanceof Integer) {
                ImageLoader.loadResource(image, (Integer) thumbnail);
            } else {
                ImageLoader.load(image, thumbnail, R.drawable.default_pic_v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press opens the skin menu only for themes with picture source 1. Other themes
            // return false, so the long press is not consumed.
            if (((PictureColorTheme) item).getPictureSource() == 1) {
                SkinMenuDialog.create(((PictureColorTheme) item)).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    public static class AddThemeHolder extends BaseItemHolder {

        public AddThemeHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void refreshState() {
        }

        @Override
        public void bind(Object item) {
            // This holder is only created for view type 0, so the item here is always null, and
            // the method ignores it.
            bindTheme((PictureColorTheme) item);
        }

        public void bindTheme(PictureColorTheme theme) {
        }
    }
}
