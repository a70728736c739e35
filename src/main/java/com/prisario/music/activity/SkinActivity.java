/*
 * Shows the available skins in a grid and marks the current one. initViews builds the toolbar,
 * optionally adds a full-size background image behind the content, sets up the grid and adapter,
 * then fills it through refreshSkinList. refreshSkinList reloads the adapter's list only when the
 * skin count has changed and always updates the current-skin marker. onActivityResult turns a
 * returned URI into a file path and passes it, with this activity, to a callback run through
 * BackgroundExecutor.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import executor.BackgroundExecutor;
import com.prisario.music.model.skin.SkinManager;
import util.AppConfig;
import com.prisario.music.util.ThemeUtil;
import com.prisario.music.util.UriPathUtil;
import com.prisario.music.view.GridSpaceDecoration;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import java.util.List;

public class SkinActivity extends BaseActivity {
    MusicRecyclerView recyclerView;
    public ImageView backgroundImage;
    SkinAdapter skinAdapter;
    GridLayoutManager gridLayoutManager;

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(view.findViewById(com.eliferun.music.R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(com.eliferun.music.R.id.toolbar);
        toolbar.setNavigationIcon(com.eliferun.music.R.drawable.ic_back_24dp);
        toolbar.setTitle(com.eliferun.music.R.string.skin_setting_name);
        toolbar.setNavigationOnClickListener(new SkinNavListener(this));
        // The background image is created only when backgrounds are supported and the status bar
        // is padded. It is added at child index 0 so it is drawn beneath the rest of the content
        // view.
        if (AppConfig.backgroundSupported && isStatusBarPadded()) {
            ViewGroup contentView = (ViewGroup) view;
            backgroundImage = new ImageView(this);
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contentView.addView(backgroundImage, 0);
        }
        recyclerView = (MusicRecyclerView) findViewById(com.eliferun.music.R.id.recyclerview);
        int padding = DensityUtil.dp2px(this, 5.0f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new GridSpaceDecoration(10));
        // Wide screens get four columns; all others get three.
        gridLayoutManager = new GridLayoutManager(this, ScreenUtil.isWideScreen(this) ? 4 : 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        skinAdapter = new SkinAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(skinAdapter);
        // refreshSkinList uses skinAdapter, so it must run after the adapter is created above.
        refreshSkinList();

        if (savedInstanceState == null) {
            ThemeUtil.applyTheme(this, false);
        }
        // backgroundImage stays null when the condition above failed, so the skin background is
        // set only on an image that was actually added.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(SkinManager.getBackgroundDrawable());
        }
    }

    @Override
    protected final int getLayoutId() {
        return com.eliferun.music.R.layout.activity_skin;
    }

    @Override
    public final void refreshSkinList() {
        super.refreshSkinList();
        List list = SkinManager.getSkins(getApplicationContext());
        // The adapter reports one more item than there are skins, so the list is reset only when
        // that relation breaks; for example, 8 skins and 9 items skip the reset.
        if (list.size() + 1 != skinAdapter.getItemCount()) {
            skinAdapter.setList(list);
        }
        skinAdapter.setCurrentSkin(SkinManager.getCurrentSkin(getApplicationContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is handled, whatever its request and result codes. If no
        // path can be resolved, a toast is shown; otherwise the import callback gets the path.
        if (data != null) {
            String path = UriPathUtil.getPath(getApplicationContext(), data.getData());
            if (path == null) {
                ToastUtil.show(this, com.eliferun.music.R.string.skin_result_null);
            } else {
                BackgroundExecutor.execute(new SkinImportCallback(this, path));
            }
        }
    }
}
