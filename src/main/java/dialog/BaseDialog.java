package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.eliferun.music.R;

import java.util.List;

/**
 * Alert-style list dialog built from a {@link Builder}: a title, a single-choice list whose
 * checked row shows the check icon, and a cancel button. Shown dialogs are registered with
 * DialogUtils (keyed by their builder), so DialogUtils.dismiss and its other names close them.
 */
public abstract class BaseDialog {

    /**
     * Shows the dialog of the builder over the activity; nothing is shown once the activity is
     * finishing.
     */
    public static void show(Activity activity, Builder builder) {
        // Showing a window over a finishing activity can fail, so the call does nothing then.
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so layout params on the root element are not applied.
        View root = LayoutInflater.from(activity).inflate(builder.layoutId, null);
        if (builder.background != null) {
            root.setBackground(builder.background);
        }

        DialogHelper.bindText(root.findViewById(R.id.dialog_title), builder.title, builder.titleColor);

        ListView listView = root.findViewById(android.R.id.list);
        listView.setAdapter(new ItemAdapter(builder));
        // onItemClickListener wins over itemClickListener when both are set. Clicking an item does
        // not dismiss the dialog here; the listener must do that.
        listView.setOnItemClickListener(builder.onItemClickListener != null ? builder.onItemClickListener : builder.itemClickListener);

        TextView cancelView = root.findViewById(R.id.dialog_button_cancel);
        cancelView.setTextColor(builder.negativeButtonTextColor);
        if (builder.negativeButtonBackground != null) {
            cancelView.setBackground(builder.negativeButtonBackground);
        }
        cancelView.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        // One flag governs both the back key and touches outside.
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        DialogHelper.showWindow(activity, dialog, builder.dimAmount);

        // Registered only after the window is shown, keyed by the builder.
        DialogUtils.add(activity, builder, dialog);
    }

    /**
     * One row per item; the checked row (selectedIndex, checkedItem or checkedIndex, whichever
     * was set) is selected, which shows the check icon.
     */
    private static class ItemAdapter extends BaseAdapter {
        private final Builder builder;

        ItemAdapter(Builder builder) {
            this.builder = builder;
        }

        @Override
        public int getCount() {
            // A null item list shows an empty list.
            return builder.items == null ? 0 : builder.items.size();
        }

        @Override
        public Object getItem(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the styling set at creation; only text and checked state change
            // per position.
            TextView item = (TextView) convertView;
            if (item == null) {
                Context context = parent.getContext();
                float density = context.getResources().getDisplayMetrics().density;
                item = new TextView(context);
                // Sizes are in dp: at density 2.0 this is a 96 px minimum height and 48 px side
                // padding.
                item.setMinHeight((int) (48 * density));
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding((int) (24 * density), 0, (int) (24 * density), 0);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // the checked row is drawn in the accent colour when one is set
                item.setTextColor(builder.accentColor == 0 ? ColorStateList.valueOf(builder.messageColor)
                        : new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{builder.accentColor, builder.messageColor}));
                Drawable check = context.getDrawable(builder.getCheckIcon());
                item.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, check, null);
                if (builder.selectorColors != null) {
                    TextViewCompat.setCompoundDrawableTintList(item, builder.selectorColors);
                }
            }
            item.setText(builder.items.get(position));
            // An index of -1, or one past the end, checks no row.
            item.setSelected(position == builder.getCheckedIndex());
            return item;
        }
    }

    /**
     * What the dialog shows. Callers set the fields directly; several fields have two or three
     * names, and whichever was set is used.
     */
    public static class Builder {
        public final Context context;
        public CharSequence title;
        public List<? extends CharSequence> items;
        /**
         * -1 means unset for all three index fields. See getCheckedIndex for which one wins.
         */
        public int selectedIndex = -1;
        public int checkedItem = -1;
        public int checkedIndex = -1;
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemClickListener itemClickListener;
        public int checkIcon;
        public int checkedDrawable;

        public int layoutId = R.layout.music_material_list_dialog_layout;
        public Drawable background;
        public boolean cancelable = true;
        public float dimAmount = 0.5f;
        public int titleColor = 0xDE000000;
        /**
         * Colour of the item texts.
         */
        public int messageColor = 0xDE000000;
        /**
         * 0 means no accent colour; checked and unchecked rows then share messageColor.
         */
        public int accentColor;
        /**
         * Tint of the check icon by state: the checked (selected) row gets its own colour.
         */
        public ColorStateList selectorColors;
        public int positiveButtonTextColor;
        public Drawable positiveButtonBackground;
        public int negativeButtonTextColor = 0xDE000000;
        public Drawable negativeButtonBackground;

        /**
         * Instances come from create or from subclasses.
         */
        protected Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context, CharSequence title) {
            Builder builder = new Builder(context);
            builder.title = title;
            return builder;
        }

        int getCheckedIndex() {
            // selectedIndex wins over checkedItem, which wins over checkedIndex. For example, -1,
            // 2 and 5 give 2. All three at -1 give -1.
            return selectedIndex >= 0 ? selectedIndex : checkedItem >= 0 ? checkedItem : checkedIndex;
        }

        int getCheckIcon() {
            // 0 means unset. checkIcon wins over checkedDrawable, and the default selector is used
            // when both are 0.
            return checkIcon != 0 ? checkIcon : checkedDrawable != 0 ? checkedDrawable : R.drawable.vector_single_check_selector;
        }
    }
}
