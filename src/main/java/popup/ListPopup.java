package popup;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.popup.BasePopupMenu;
import app.popup.PopupItem;
import util.DensityUtils;

/**
 * A popup of plain text options (sort orders, view modes): a {@link BasePopupMenu} sized to its
 * longest title. Subclasses whose items read their own fields pass false and call
 * {@link #reloadItems()} once the fields are set.
 */
public abstract class ListPopup extends BasePopupMenu {
    protected final BaseActivity activity;

    protected ListPopup(BaseActivity activity, boolean initNow) {
        // The base is told not to build yet, because building measures titles through activity,
        // which is set only after super returns.
        super(activity, false);
        this.activity = activity;
        if (initNow) {
            reloadItems();
        }
    }

    /**
     * Builds the items and the window again.
     */
    public void reloadItems() {
        init();
    }

    /**
     * Room beside the longest title (the row's side paddings).
     */
    protected int getPopupWidth(Context context) {
        return DensityUtils.dp2px(context, 40);
    }

    @Override
    protected int getPopupWidth(List items) {
        Paint paint = new Paint();
        // Titles are measured at 15sp. The rows must use the same size for the width to fit.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                activity.getResources().getDisplayMetrics()));
        float textWidth = 0;
        for (Object item : items) {
            textWidth = Math.max(textWidth, paint.measureText(((PopupItem) item).getTitle(activity)));
        }
        // At least 120dp. At density 2, a 150px widest title gives max(240, 150 + 80) = 240px.
        return Math.max(DensityUtils.dp2px(activity, 120), (int) textWidth + getPopupWidth(activity));
    }
}
