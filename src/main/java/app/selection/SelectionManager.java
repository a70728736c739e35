/*
 * Keeps one selected index over an ordered list of views, like a radio group. Views come in
 * through setViews, either directly or through bindTag or bindIds. Each view gets the shared click
 * listener, which maps the clicked view to its index, lets an OnItemSelectListener veto the
 * change, then calls setSelectedIndex. Every state change is reported for each view through the
 * CheckedChangeListener, which is SelectedStateHandler by default.
 */
package app.selection;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.TagIds;

import util.MusicUtil;
import util.ViewUtil;

/**
 * 通过选择器 进行item的选择。
 * 此Selection是在多个view中选择一个。
 */
public class SelectionManager {

    /**
     * Raw list of View objects; a view's position here is the index given to listeners and stored
     * in selectedIndex.
     */
    private final List views = new ArrayList<>();
    private final CheckedChangeListener stateHandler;
    /**
     * One instance serves all bound views, and its identity is also stored under
     * TagIds.CLICK_LISTENER so setViews can tell which views it still owns.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int newIndex = indexOf(v);
            final boolean different = selectedIndex != newIndex;

            // When multiSelect is false, re-clicking the selected item skips the listener; changed
            // stays true, but setSelectedIndex does nothing because the index is unchanged.
            boolean changed = true;
            if (multiSelect || different) {
                if (itemSelectListener != null) {
                    changed = itemSelectListener.onItemSelect(v, newIndex);
                }
            }
            if (changed) {
                setSelectedIndex(newIndex);
            }
        }
    };

    /**
     * -1 means nothing is selected; the value survives setViews, so a new list is drawn with the
     * old index checked.
     */
    private int selectedIndex = -1;
    private boolean multiSelect;
    private OnItemSelectListener itemSelectListener;

    /**
     * 用Selected来设置选中状态
     */
    public SelectionManager() {
        stateHandler = new SelectedStateHandler();
    }

    /**
     * 创建
     *
     * @param checkedChangeListener 选择发生变化后的回调
     */
    public SelectionManager(CheckedChangeListener checkedChangeListener) {
        stateHandler = checkedChangeListener;
    }

    public void bindTag(View root, final String tag) {
        final List selection = new ArrayList<>();
        ViewUtil.traverse(root, new ViewUtil.ViewVisitor() {
            @Override
            public boolean visit(View view, boolean deep) {
                // Collects every view whose tag matches according to MusicUtil.isEqual, in
                // traversal order.
                if (MusicUtil.isEqual(tag, view.getTag())) {
                    selection.add(view);
                    return true;
                }
                return false;
            }
        });
        setViews(selection);
    }

    public void bindIds(View parent, int... ids) {
        // Indexes follow the order of ids, so bindIds(p, a, b) makes a index 0 and b index 1.
        View[] selection = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View view = parent.findViewById(ids[i]);
            selection[i] = view;
        }
        setViews(selection);
    }

    public void setViews(List selection) {
        // 移除之前的点击监听
        for (Object view : views) {
            // Only views still carrying this manager's listener are cleared, so a view rebound
            // elsewhere keeps the other listener.
            if (((View) view).getTag(TagIds.CLICK_LISTENER) == clickListener) {
                ((View) view).setOnClickListener(null);
                ((View) view).setTag(TagIds.CLICK_LISTENER, null);
            }
        }
        views.clear();
        views.addAll(selection);

        for (int i = 0; i < views.size(); i++) {
            View view = (View) views.get(i);
            view.setOnClickListener(clickListener);
            view.setTag(TagIds.CLICK_LISTENER, clickListener);
            // Every view gets a report, so previously checked views get false; if selectedIndex is
            // past the new size, none is checked.
            stateHandler.onCheckedChanged(view, selectedIndex == i);
        }
    }

    public void setViews(View... selection) {
        setViews(Arrays.asList(selection));
    }

    public int indexOf(View view) {
        for (int i = 0; i < views.size(); i++) {
            // Compares by identity, not equals; views not in the list give -1.
            if (views.get(i) == view)
                return i;
        }
        return -1;
    }

    /**
     * Returns the live internal list, and changes made to it bypass the listener wiring.
     */
    public List getViews() {
        return views;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setSelectedIndex(int newIndex) {
        // Notifies only on a real change, and then every view: going from 0 to 2 over three views
        // reports false, false, true, while -1 unchecks all.
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            for (int i = 0; i < views.size(); i++) {
                View view = (View) views.get(i);
                stateHandler.onCheckedChanged(view, newIndex == i);
            }
        }
    }
}
