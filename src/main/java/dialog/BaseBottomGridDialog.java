/*
 * Builds a bottom-sheet menu that shows its items as an icon-and-label grid under a title row. The
 * parent recycler dialog calls initTitleContainer, which inflates the title row and limits its
 * width, and then initRecyclerView, which asks the subclass for createItems and picks the column
 * count from how many items there are. Each grid cell is registered with ThemeManager against this
 * dialog, so interpretTag styles the cell's tagged views. Tapping a cell passes the bound item to
 * onItemClicked, and the title width is recomputed on every configuration change.
 */
package dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;
import theme.ThemeManager;
import util.DrawableFactory;
import util.ListUtils;
import util.ScreenUtil;
import util.ViewUtil;

import com.eliferun.music.R;

import java.util.List;

public abstract class BaseBottomGridDialog extends BaseBottomRecyclerDialog {
    protected TextView titleView;
    private GridItemAdapter adapter;

    /**
     * Only the two item tags are handled here, and every other tag returns false.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // titleView stays null until initTitleContainer has run, so a configuration change before
        // that point is ignored.
        if (titleView != null) {
            titleView.setMaxWidth(calculateMaxWidth(newConfig));
        }
    }

    @Override
    protected void initRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        List<MenuItem2> items = createItems();
        // The item count sets the number of columns: for example, 5 or 6 items give three columns,
        // while 4 or 7 give four.
        int size = ListUtils.size(items);
        // Four columns for exactly four items or more than six, otherwise three.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, size == 4 || size > 6 ? 4 : 3));
        // The adapter keeps a reference to the list that createItems returned and reads its items
        // from it.
        recyclerView.setAdapter(adapter = new GridItemAdapter(inflater, items));

    }

    @Override
    protected void initTitleContainer(LayoutInflater inflater, LinearLayout container) {
        // The parent hook runs first, so anything it adds to the container comes before the grid
        // title layout inflated here.
        super.initTitleContainer(inflater, container);
        inflater.inflate(R.layout.dialog_base_bottom_grid_title, container, true);
        titleView = container.findViewById(R.id.bottom_menu_title);
        // The initial width comes from the activity's current configuration, and
        // onConfigurationChanged updates it later.
        titleView.setMaxWidth(calculateMaxWidth(activity.getResources().getConfiguration()));
        ImageView imageView = container.findViewById(R.id.bottom_menu_title_icon);
        // Hook for subclasses to fill in the title text and icon once the title row is inflated.
        onBindTitle(container, titleView, imageView);
    }

    /**
     * Limits the title to 68% of the screen width in landscape and of the screen height otherwise.
     * For example, a portrait screen reported as 2000 px tall gives 1360, and the cast to int
     * truncates any fraction.
     */
    protected int calculateMaxWidth(Configuration configuration) {
        return (int) (0.68f * (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtil.getScreenWidth(activity) : ScreenUtil.getScreenHeight(activity)));
    }

    protected void onBindTitle(View rootView, TextView textView, ImageView imageView) {

    }

    /**
     * Binds menu items to grid cells inflated from the grid item layout, taking the item count
     * from ListUtils.size.
     */
    private class GridItemAdapter extends RecyclerView.Adapter<GridItemHolder> {
        private final LayoutInflater inflater;
        private final List<MenuItem2> items;

        public GridItemAdapter(LayoutInflater inflater, List<BaseBottomRecyclerDialog.MenuItem2> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(GridItemHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public GridItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GridItemHolder(inflater.inflate(R.layout.dialog_base_bottom_grid_item, parent, false));
        }
    }

    private class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final TextView title;
        /**
         * Set by bindItem and read by onClick, so a click reports the item this holder was last
         * bound to.
         */
        private MenuItem2 item;

        public GridItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_image);
            title = itemView.findViewById(R.id.menu_item_text);
            itemView.setOnClickListener(this);
            // Registering the cell lets the theme system apply this dialog's interpretTag to the
            // cell's tagged views.
            ThemeManager.getInstance().registerView(itemView, BaseBottomGridDialog.this);
        }

        public void bindItem(MenuItem2 item) {
            this.item = item;
            icon.setImageResource(item.getIconRes());
            String textResStr = item.text;
            // A literal text string takes priority over the string resource. Items built with
            // MenuItem2.create leave text null and so show textRes.
            if (textResStr != null) {
                title.setText(textResStr);
            } else {
                title.setText(item.getTextRes());
            }
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item);
        }
    }

}
