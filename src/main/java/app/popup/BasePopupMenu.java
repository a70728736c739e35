package app.popup;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import skin.Theme;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * A popup menu: a list of PopupItems in a PopupWindow styled by the current theme. Subclasses give
 * the items (createItems) and handle clicks (handleItemClick); they may change the width, the
 * placement and how a row looks. A subclass whose items depend on its own fields passes false to
 * the constructor and calls init() once they are set.
 */
public abstract class BasePopupMenu implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected final BaseActivity context;
    protected PopupWindow popupWindow;
    protected ListView recyclerView;
    /**
     * The view of the last show(); follow-up popups open at the same place.
     */
    protected View anchorView;
    private List items;
    private int popupWidth;

    /**
     * With true, init() runs here, before a subclass constructor has set its fields, so
     * createItems() must not rely on them.
     */
    protected BasePopupMenu(BaseActivity activity, boolean initNow) {
        this.context = activity;
        if (initNow) {
            init();
        }
    }

    /**
     * Builds the items and the window.
     */
    protected void init() {
        // The theme is read once; an open menu keeps the colors it was built with.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        items = createItems();
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
        recyclerView = contentView.findViewById(R.id.popup_menu_list);
        recyclerView.setAdapter(new ItemAdapter(theme));
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        // Worked out before the window is made, and kept for getPopupOffset().
        popupWidth = getPopupWidth(items);
        // Focusable, so the menu takes key events and Back closes it.
        popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(theme.getPopupBackground());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(getAnimStyle());
    }

    protected abstract List createItems();

    protected abstract void handleItemClick(PopupItem item);

    /**
     * Returns whether the long press was used; by default it is not.
     */
    protected boolean handleItemLongClick(PopupItem item) {
        return false;
    }

    /**
     * The window animation style; -1 is the platform's default.
     */
    protected int getAnimStyle() {
        // Passed to PopupWindow.setAnimationStyle as is.
        return -1;
    }

    protected int getGravity() {
        return Gravity.LEFT | Gravity.TOP;
    }

    /**
     * The x, y offsets for showAtLocation with getGravity(): by default the popup's top right
     * corner on the anchor's top right corner, kept on screen.
     */
    protected int[] getPopupOffset(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Anchor at x 900, 100 wide, menu 400 wide: x = 900 + 100 - 400 = 600. A negative result
        // is clamped to 0, so the left edge stays on screen. y stays at the anchor's top.
        location[0] = Math.max(0, location[0] + anchorView.getWidth() - popupWidth);
        return location;
    }

    /**
     * Wide enough for the longest title (15sp) with room for an icon and an arrow, at least
     * 160dp.
     */
    protected int getPopupWidth(List items) {
        // Matches the 15sp text size so the measured width fits the rows. At density 1, a 100px
        // title gives max(160, 100 + 104) = 204px.
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
        float textWidth = 0;
        for (Object item : items) {
            // Titles come from getTitle(), so a subtitle is measured instead of the id's string.
            textWidth = Math.max(textWidth, paint.measureText(((PopupItem) item).getTitle(context)));
        }
        return Math.max(DensityUtils.dp2px(context, 160), (int) textWidth + DensityUtils.dp2px(context, 104));
    }

    public void show(View anchorView) {
        // Kept before showing, so a follow-up popup from a click can open at the same place.
        this.anchorView = anchorView;
        showPopup(anchorView);
    }

    protected void showPopup(View anchorView) {
        int[] offset = getPopupOffset(anchorView);
        // The offsets are only correct for the gravity getGravity() returns; override both
        // together.
        popupWindow.showAtLocation(anchorView, getGravity(), offset[0], offset[1]);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The row's title in the theme's text color.
     */
    protected void updateItemView(TextView textView, PopupItem item, Theme theme) {
        textView.setText(item.getTitle(context));
        textView.setTextColor(theme.getTextColor());
    }

    /**
     * The row's icon tinted with the text color; hidden when the item has none.
     */
    protected void updateItemIcon(ImageView imageView, PopupItem item, Theme theme) {
        // 0 means no icon.
        if (item.getIconRes() == 0) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // Set visible every time, because a recycled row may have been hidden for an iconless
        // item.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(item.getIconRes());
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getTextColor()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers never get here, because ItemAdapter.isEnabled turns them off.
        handleItemClick((PopupItem) items.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false lets the press go on to a normal click.
        return handleItemLongClick((PopupItem) items.get(position));
    }

    private class ItemAdapter extends BaseAdapter {
        private final Theme theme;

        ItemAdapter(Theme theme) {
            this.theme = theme;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // A disabled header row cannot be clicked or long pressed.
            return !((PopupItem) items.get(position)).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so everything below is set on every bind, hidden states
                // included.
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_menu_item, parent, false);
            }
            PopupItem item = (PopupItem) items.get(position);
            updateItemView(convertView.findViewById(R.id.popup_item_title), item, theme);
            updateItemIcon(convertView.findViewById(R.id.popup_item_icon), item, theme);
            ImageView arrow = convertView.findViewById(R.id.popup_item_arrow);
            arrow.setVisibility(item.hasArrow() ? View.VISIBLE : View.GONE);
            ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(theme.getTextColor()));
            return convertView;
        }
    }
}
