/*
 * Lists the items from WidgetItem.getItems in a vertical RecyclerView with 8dp spacing between
 * them. Tapping an item asks AppWidgetAddHelper to add that item's provider. The helper is created
 * and registered in initViews, and onDestroy unregisters it only if it was created.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.BaseItemAdapter;
import adapter.WidgetAdapter;
import config.ItemHeightUtil;
import decoration.SpaceItemDecoration;
import listener.ListItemClickListener;
import app.core.ToolbarUtils;
import util.DensityUtils;
import util.StatusBarUtil;
import widget.WidgetItem;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.widget.ui.AppWidgetAddHelper;

public class ActivityWidget extends BaseActivity {

    /**
     * The adapter hands back the item object, which is cast to WidgetItem; only its provider is
     * used.
     */
    private final ListItemClickListener itemClickListener = new ListItemClickListener() {
        @Override
        public void onItemClick(Object object, View view, int position) {
            onWidgetClick((WidgetItem) object, view, position);
        }

        public void onWidgetClick(WidgetItem item, View view, int position) {
            addWidgetHelper.addWidget(item.getProvider());
        }
    };
    private AppWidgetAddHelper addWidgetHelper;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The settings menu is shown only when ItemHeightUtil.ENABLE_MENU is set.
        if (ItemHeightUtil.ENABLE_MENU) {
            toolbar.inflateMenu(R.menu.menu_activity_setting);
        }
        ToolbarUtils.enableTitleAutoSize(toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int spaceSize = DensityUtils.dpToPx(this, 8f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceSize));
        BaseItemAdapter itemAdapter = new WidgetAdapter(getLayoutInflater());
        recyclerView.setAdapter(itemAdapter);
        // The adapter is filled with the list of the app's widgets.
        itemAdapter.setData(WidgetItem.getItems());
        itemAdapter.setItemClickListener(itemClickListener);
        addWidgetHelper = new AppWidgetAddHelper(this);
        // Registered here and unregistered in onDestroy.
        addWidgetHelper.register();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before initViews has created the helper.
        if (addWidgetHelper != null) {
            addWidgetHelper.unregister();
        }
    }

}
