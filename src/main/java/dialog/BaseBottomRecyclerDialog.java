/*
 * Base for bottom-sheet menus whose body is a RecyclerView between a title row and a bottom row.
 * createContentView is final and fixes the build order: arguments are read, the shared layout is
 * inflated, and then the title, list and bottom containers are passed to their hooks in that
 * order. Subclasses supply the items and the click handling and may override the hooks, which do
 * nothing by default.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;
import util.DrawableFactory;
import util.ViewUtil;

import com.eliferun.music.R;

import java.util.List;

public abstract class BaseBottomRecyclerDialog extends BaseMusicDialog {

    protected RecyclerView recyclerView;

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
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments runs before any hook, so values read from the arguments are ready when
        // subclasses build their items or titles. It is skipped when no arguments were set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        // The layout is inflated without a parent and stored in contentView, the field the base
        // dialog's applyTheme works on.
        contentView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout titleContainer = contentView.findViewById(R.id.bottom_recycler_title_container);
        recyclerView = contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout buttonContainer = contentView.findViewById(R.id.bottom_recycler_bottom_container);
        initTitleContainer(inflater, titleContainer);
        initRecyclerView(inflater, recyclerView);
        initBottomContainer(inflater, buttonContainer);
        return contentView;
    }

    public void readArguments(Bundle bundle) {

    }

    @Override
    protected void setInterceptTouch(boolean interceptTouch) {
        super.setInterceptTouch(interceptTouch);
        if (recyclerView != null) {
            recyclerView.requestDisallowInterceptTouchEvent(interceptTouch);
        }
    }

    protected abstract List<MenuItem2> createItems();

    protected void initTitleContainer(LayoutInflater inflater, LinearLayout container) {
    }

    protected void initRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {

    }

    protected void initBottomContainer(LayoutInflater inflater, LinearLayout bottomContainer) {

    }

    protected abstract void onItemClicked(MenuItem2 item);


    /**
     * A menu entry holding an icon resource, a text resource and an optional literal text. The
     * grid dialog shows the literal text when it is non-null and the resource otherwise.
     */
    public static class MenuItem2 {
        protected int iconRes;

        protected int textRes;
        protected String text;

        protected MenuItem2() {

        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTextRes() {
            return textRes;
        }

        /**
         * Sets only the two resource ids and leaves text null.
         */
        public static MenuItem2 create(int textRes, int iconRes) {
            MenuItem2 item = new MenuItem2();
            item.textRes = textRes;
            item.iconRes = iconRes;
            return item;
        }

    }
}
