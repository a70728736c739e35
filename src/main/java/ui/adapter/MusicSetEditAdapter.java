/*
 * Supplies row heights and covers for the music-set edit list, on top of MusicSetBaseAdapter,
 * which holds the activity, RecyclerView, spacing flag and cover mode used here. One position in a
 * grid gets a height derived from screen width and span count, and every other case uses the
 * shared item height.
 */
package ui.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import image.ImageLoader;
import app.image.ImageOptions;
import app.util.ActivityLauncher;
import util.DensityUtils;
import util.MusicPathUtil;
import util.ScreenUtil;
import config.ItemHeightUtil;

// 歌单编辑适配器，计算网格项高度并加载歌单封面
public class MusicSetEditAdapter extends MusicSetBaseAdapter {
    public MusicSetEditAdapter(ActivityMusicSetEdit activity, MusicRecyclerView recyclerView, List list, List selectedList) {
        super(activity, recyclerView, list, selectedList);
    }

    // The playlist edit screen attaches a touch helper with dragging turned off, so it is not used.
    public MusicSetEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List list, List selectedList) {
        super(activity, recyclerView, list, selectedList);
    }

    @Override
    protected int getItemHeight(int position) {
        // Only position 2 under a GridLayoutManager is computed; other layouts and positions fall
        // back to the shared height. The width is the screen minus one margin per column, divided
        // by the column count. At 1080px, density 3, large spacing and 3 columns that is (1080 -
        // 96 - 192) / 3 = 264, plus the banner height and 48px of padding.
        if (position == 2) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int padding = DensityUtils.dp2px(this.activity, this.largeSpacing ? 8.0f : 2.0f) * 2;
                int margin = DensityUtils.dp2px(this.activity, this.largeSpacing ? 16.0f : 2.0f) * 2;
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

                int itemWidth = (ScreenUtil.getScreenWidth(this.activity) - margin - (margin * (spanCount - 1))) / spanCount;

                return itemWidth + ActivityLauncher.getDimension(this.activity, R.dimen.music_grid_banner_height) + padding;
            }
        }
        return ItemHeightUtil.getItemHeight(this.activity);
    }

    @Override
    protected void loadCover(ImageView imageView, MusicSet musicSet, int position) {
        // A set with id -6 gets a folder cover chosen by its path type; any other set gets a cover
        // picked by its id and the current cover mode.
        ImageLoader.loadMusicSetCover(imageView, musicSet, musicSet.getId() == -6 ? ImageOptions.getFolderCover(MusicPathUtil.getPathType(musicSet.getPath())) : ImageOptions.getMusicSetCover(musicSet.getId(), this.coverMode));
    }
}
