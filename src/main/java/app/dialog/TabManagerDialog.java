/*
 * Lets the user reorder the main screen tabs by dragging a handle and toggle each tab's
 * visibility, then saves the result and rebuilds the main screen. The adapter holds a list loaded
 * from MainTabHelper, or from PreferenceUtils when the dialog is recreated. Drag moves swap
 * entries in that list, and the check boxes change each item's visible flag directly. OK calls
 * saveTabs, which persists the list only if it differs from the stored one and then swaps in a new
 * MainFragment on every MainActivity registered with AudioController. Cancel dismisses without
 * saving.
 */
package app.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.audio.AudioController;
import dialog.BaseThemeDialog;
import dialog.MusicListener;
import drag.DragCallback;
import drag.DragSortListener;
import drag.DragViewHolder;
import app.fragment2.MainFragment;
import app.library.ui.MainTabHelper;
import skin.Theme;
import theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtils;
import util.ListUtils;
import util.PreferenceUtils;

public class TabManagerDialog extends BaseThemeDialog implements View.OnClickListener {

    /**
     * Shared between onCreateView, which attaches it, and each holder's onTouch, which starts
     * drags through it.
     */
    private ItemTouchHelper touchHelper;
    private TabAdapter adapter;

    public static TabManagerDialog create() {
        return new TabManagerDialog();
    }

    /**
     * Compares the edited list with a fresh load from storage; an unchanged list skips both saving
     * and the fragment rebuild.
     */
    private void saveTabs() {
        List<MainTabHelper.TabItem> list = adapter.items;
        if (!ListUtils.isSame(list, MainTabHelper.loadTabList())) {
            MainTabHelper.saveTabList(list);
            // Iterates over a copy so the loop is not affected if the listener collection changes
            // while fragments are replaced.
            for (MusicListener listener : new ArrayList<>(AudioController.getInstance().getListeners())) {
                if (listener != null && (listener instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) listener;
                    mainActivity.replaceMainFragment(new MainFragment(), false, false);
                }
            }
        }
    }

    /**
     * Requires the title text to contain "%s": the drag icon, sized 24dp square, is laid over
     * those two characters as an image span.
     */
    private CharSequence buildTitle() {
        String title = ((BaseActivity) activity).getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(title);
        Drawable drawable = AppCompatResources.getDrawable(this.activity, R.drawable.vector_item_drag_black);
        if (drawable != null) {
            drawable.setColorFilter(new LightingColorFilter(0xFF9E9E9E, 1));
            int a = DensityUtils.dpToPx(this.activity, 24.0f);
            drawable.setBounds(0, 0, a, a);
            // the drag icon replaces the "%s" placeholder in the title
            int indexOf = title.indexOf("%s");
            spannableString.setSpan(new ImageSpan(drawable, 0), indexOf, indexOf + 2, 33);
        }
        return spannableString;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Styles only SwitchCompat views with this tag; other views with it fall through to the
        // base class.
        if ("dialogSelectBox".equals(tag) && (view instanceof SwitchCompat)) {
            SwitchCompat switchCompat = (SwitchCompat) view;
            // Unchecked parts use a light gray on light themes and a darker gray otherwise; the
            // track's accent gets alpha 77 of 255, about 30%, while the thumb uses the full
            // accent.
            int uncheckColor = theme.isLightTheme() ? 0xFFD0D0D0 : 0xFF666666;
            int y = theme.getAccentColor();
            int q = ColorUtils.setAlphaComponent(theme.getAccentColor(), 77);
            Drawable thumbDrawable = switchCompat.getThumbDrawable();
            DrawableCompat.setTintList(thumbDrawable, ColorUtil.createStateList(uncheckColor, y));
            Drawable trackDrawable = switchCompat.getTrackDrawable();
            DrawableCompat.setTintList(trackDrawable, ColorUtil.createStateList(uncheckColor, q));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            saveTabs();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        // Long-press dragging is off, so a drag only starts from the handle touch in
        // TabItemHolder.onTouch through this touchHelper.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        this.touchHelper = new ItemTouchHelper(callback);
        this.touchHelper.attachToRecyclerView(recyclerView);
        List list = null;
        // Saved state is read only when the dialog is recreated; otherwise, or if nothing was
        // stored, the stored tab list is loaded.
        if (bundle != null) {
            list = (List) PreferenceUtils.get("DialogTabManagerItems", true);
        }
        if (list == null) {
            list = MainTabHelper.loadTabList();
        }
        this.adapter = new TabAdapter(inflater, list);
        recyclerView.setAdapter(this.adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keeps the unsaved order and visibility edits for recreation.
        PreferenceUtils.put("DialogTabManagerItems", this.adapter.items);
    }

    private class TabAdapter extends RecyclerView.Adapter implements DragSortListener {
        /**
         * List edited in place by drags and check boxes; saveTabs writes it only on OK.
         */
        List<MainTabHelper.TabItem> items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater layoutInflater, List<MainTabHelper.TabItem> list) {
            this.items = list;
            this.inflater = layoutInflater;
        }

        @Override
        public void onItemMoved(int from, int to) {
            List<MainTabHelper.TabItem> list = this.items;
            // Ignores a null list or any index outside 0..size-1; otherwise swaps the two entries,
            // e.g. [A, B, C] with from 0 and to 1 becomes [B, A, C].
            if (list == null || from >= getItemCount() || to >= getItemCount() || from <= -1 || to <= -1) {
                return;
            }
            Collections.swap(this.items, from, to);
        }

        public void bindItem(TabItemHolder holder, final int position) {
            holder.bind(items.get(position));
        }

        @Override
        public TabItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TabItemHolder(this.inflater.inflate(R.layout.dialog_tab_manager_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((TabItemHolder) viewHolder, position);
        }
    }

    private class TabItemHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, DragViewHolder, View.OnClickListener {
        ImageView dragHandle;
        TextView title;
        MainTabHelper.TabItem tab;
        ImageView selectBox;

        TabItemHolder(View view) {
            super(view);
            this.dragHandle = (ImageView) view.findViewById(R.id.tab_manager_item_drag);
            this.title = (TextView) view.findViewById(R.id.tab_manager_item_text);
            this.selectBox = (ImageView) view.findViewById(R.id.tab_manager_item_select);
            this.selectBox.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyToView(view, TabManagerDialog.this);
        }

        /**
         * Counts every visible tab in the adapter's list, not just this row; gives 0 when the list
         * is null.
         */
        private int countSelected() {
            List<MainTabHelper.TabItem> list = TabManagerDialog.this.adapter.items;
            int count = 0;
            if (list != null) {
                Iterator<MainTabHelper.TabItem> it = list.iterator();
                int visibleCount = 0;
                while (it.hasNext()) {
                    if (it.next().visible) {
                        visibleCount++;
                    }
                }
                count = visibleCount;
            }
            return count;
        }

        @Override
        public void onDragFinished() {
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStarted() {
            // The dragged row is dimmed to 80% opacity; onDragFinished and bind restore full
            // opacity, the latter because holders are reused.
            this.itemView.setAlpha(0.8f);
        }

        void bind(MainTabHelper.TabItem tabItem) {
            this.tab = tabItem;
            this.title.setText(MainTabHelper.getTabName(TabManagerDialog.this.activity, tabItem.id, true));
            this.selectBox.setSelected(tabItem.visible);
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public void onClick(View view) {
            // at least one tab must stay visible
            if (this.selectBox.isSelected()) {
                // Unchecking is allowed only while another tab is also visible; e.g. with just
                // this tab visible, countSelected() is 1 and the click does nothing.
                if (countSelected() > 1) {
                    this.selectBox.setSelected(false);
                    this.tab.visible = false;
                    return;
                }
                return;
            }
            // Checking a hidden tab is always allowed.
            this.selectBox.setSelected(true);
            this.tab.visible = true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN on the handle starts a drag, and that event is consumed; other
            // actions return false.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            TabManagerDialog.this.touchHelper.startDrag(this);
            return true;
        }

    }
}
