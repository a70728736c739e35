/*
 * Supplies the theme preview pager with one page per picture theme by filling in the
 * RecyclePagerAdapter hooks: each holder is bound to the theme at its position and shows that
 * theme's thumbnail. A page is bound in the centred look when it is at the pager's primary
 * position, and in the side look otherwise. setData swaps the list and asks the pager to rebuild.
 * isHolderValid keeps its false default here, so every shown page is made again.
 */
package pager;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.theme3.PictureColorTheme;
import image.ImageLoader;
import util.ListUtils;

/**
 * The pages of the theme preview screen: one picture theme a page, shown by its thumbnail.
 * Not ui.adapter.ThemePagerAdapter, which pages theme groups.
 */
public class ThemePagerAdapter extends RecyclePagerAdapter {
    private final LayoutInflater inflater;
    /**
     * Each element must be a PictureColorTheme, since onBindHolder casts it.
     */
    private List<?> data;
    private PagerAdapterHelper adapterHelper;
    /**
     * This is the last position the pager reported as primary. It starts at 0, so until the first
     * report the first page counts as the centred one.
     */
    private int primaryPosition;

    public ThemePagerAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    public void setData(List<?> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<?> getData() {
        return data;
    }

    /**
     * Pages bound from now on start in their resting state (the helper only transforms pages
     * while the pager scrolls).
     */
    public void setAdapterHelper(PagerAdapterHelper adapterHelper) {
        this.adapterHelper = adapterHelper;
    }

    @Override
    public int getCount() {
        return ListUtils.size(data);
    }

    @Override
    public PageHolder onCreateHolder(ViewGroup parent, int position) {
        return new PageHolder(inflater.inflate(R.layout.activity_theme_select_item, parent, false));
    }

    @Override
    public void onBindHolder(PageHolder holder) {
        ImageView image = holder.itemView.findViewById(R.id.theme_image);
        // Thumbnails come in three forms: a Drawable, a resource id, or anything else, which is
        // handed to ImageLoader.load along with a default picture.
        Object thumbnail = ((PictureColorTheme) data.get(holder.getPosition())).getThumbnail(2);
        if (thumbnail instanceof Drawable) {
            ImageLoader.setDrawable(image, (Drawable) thumbnail);
        } else if (thumbnail instanceof Integer) {
            ImageLoader.setResource(image, (Integer) thumbnail);
        } else {
            ImageLoader.load(image, thumbnail, R.drawable.default_pic_v);
        }
        if (adapterHelper != null) {
            // A recycled holder may still carry the scale and alpha of its previous page, so
            // binding sets them again. For example, with primary 3, binding page 4 passes 1 and
            // gives 85% size and 60% opacity, while page 3 passes 0 and gives full size and
            // opacity.
            adapterHelper.transformPage(holder.itemView, holder.getPosition() == primaryPosition ? 0 : 1);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only records the position for later binds. Pages already shown keep the look they were
        // bound with.
        primaryPosition = position;
    }
}
