/*
 * Shows the sort choices for one music set and saves the pick under that set's id, with separate
 * settings for ActivityMusicSelect and for other screens. createItems reads the set's current
 * style and reverse flag and marks the matching option, leaving out the choice that would sort by
 * the set's own kind (artist for id -4, album for -5, folder for -6) and offering a default track
 * order only for -5. handleItemClick maps the clicked id to a style string and calls applySort,
 * which stores it and then notifies AudioController, first re-reading the set's tracks in the
 * background for sets with a positive id.
 */
package app.sort;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicPreferences;
import popup.ListPopup;
import app.popup.PopupItem;
import skin.Theme;
import util.AppContext;
import util.DensityUtils;
import util.ToastUtil;
import executor.BackgroundExecutor;
import data.MusicManager;

public class MusicSetSortPopup extends ListPopup implements AdapterView.OnItemClickListener {
    private final MusicSet musicSet;
    private final boolean showHeader;
    /**
     * When true, showPopup opens the window as a drop-down from the anchor view instead of using
     * the base placement.
     */
    private final boolean dropDown;

    /**
     * Defaults to showing the header and using the base placement.
     */
    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet) {
        this(activity, musicSet, true);
    }

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet, boolean showHeader) {
        this(activity, musicSet, showHeader, false);
    }

    public MusicSetSortPopup(BaseActivity activity, MusicSet musicSet, boolean showHeader, boolean dropDown) {
        super(activity, false);
        this.musicSet = musicSet;
        this.showHeader = showHeader;
        this.dropDown = dropDown;
        // Runs after the fields are set, because createItems reads musicSet and showHeader.
        reloadItems();
    }

    /**
     * 保存排序方式与倒序设置，随后刷新列表。
     */
    private static void applySort(String sortStyle, boolean reverse, MusicSet musicSet, boolean fromMusicSelect) {
        // A null style means only the reverse flag changes; the stored style is kept.
        if (sortStyle != null) {
            MusicPreferences.getInstance().setSortStyleFor(musicSet.getId(), sortStyle, fromMusicSelect);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse, fromMusicSelect);
        // "sort" 对应随机排序
        if ("sort".equals(sortStyle)) {
            // The random style returns here, skipping the track update below. On the background
            // executor it checks whether the set has any tracks, shows list_is_empty if not, and
            // only otherwise notifies. A null style never enters this branch, even when the stored
            // style is random.
            BackgroundExecutor.execute(() -> {
                if (!MusicManager.getInstance().hasMusic(musicSet.getId())) {
                    ToastUtil.show(AppContext.getInstance().getContext(), R.string.list_is_empty);
                } else {
                    AudioController.getInstance().notifyPlayListChanged();
                }
            });
            return;
        }
        // Sets with a positive id have their track list re-read and written back on the background
        // executor before listeners are told; ids of zero or below, including -4, -5 and -6,
        // notify straight away on the calling thread.
        if (musicSet.getId() > 0) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList musics = MusicManager.getInstance().getSetMusics(musicSet);
                    MusicManager.getInstance().updateSetMusics(musics, musicSet.getId());
                    AudioController.getInstance().notifyPlayListChanged();
                }
            });
        } else {
            AudioController.getInstance().notifyPlayListChanged();
        }
    }

    @Override
    protected void updateItemView(TextView textView, PopupItem item, Theme theme) {
        textView.setText(item.getTitle(activity));
        if (item.isChecked()) {
            // A checked option is drawn at alpha (int)(255 * 0.6) = 153 and 14 sp; the others at
            // full theme colour and 15 sp.
            textView.setTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), (int) (255 * 0.6)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            textView.setTextColor(theme.getTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    @Override
    protected List createItems() {
        boolean fromActivity = activity instanceof ActivityMusicSelect;
        // The OrDefault getters supply a style and flag even for a set with nothing saved yet.
        String style = MusicPreferences.getInstance().getSortStyleOrDefault(musicSet.getId(), fromActivity);
        boolean reverse = MusicPreferences.getInstance().isSortReverseOrDefault(musicSet.getId(), fromActivity);
        ArrayList list = new ArrayList();
        if (showHeader) {
            list.add(PopupItem.header(R.string.sort_by));
        }
        // -5：专辑，-4：歌手，-6：文件夹
        if (musicSet.getId() == -5) {
            // Trace without a header: for id -4 the list is title, reversed title, year, album,
            // folder, date, size, duration, random and the reverse action, ten items; for id -5 it
            // gains default and artist but drops album, giving eleven.
            list.add(PopupItem.option(R.string.sort_default, "track".equals(style)));
        }
        list.add(PopupItem.option(R.string.sort_title, "title".equals(style) && !reverse));
        list.add(PopupItem.option(R.string.sort_title_reverse, "title".equals(style) && reverse));
        list.add(PopupItem.option(R.string.sort_year, "year".equals(style)));
        if (musicSet.getId() != -4) {
            list.add(PopupItem.option(R.string.sort_artist, "artist".equals(style)));
        }
        if (musicSet.getId() != -5) {
            list.add(PopupItem.option(R.string.sort_album, "album".equals(style)));
        }
        if (musicSet.getId() != -6) {
            list.add(PopupItem.option(R.string.sort_folder, "folder_name".equals(style)));
        }
        list.add(PopupItem.option(R.string.sort_add_time, "date".equals(style)));
        list.add(PopupItem.option(R.string.sort_size, "size".equals(style)));
        list.add(PopupItem.option(R.string.sort_duration, "duration".equals(style)));
        list.add(PopupItem.option(R.string.sort_random, "sort".equals(style)));
        // A plain action rather than an option, so it is never drawn as checked.
        list.add(PopupItem.item(R.string.sort_reverse));
        return list;
    }

    @Override
    protected int getPopupWidth(Context context) {
        return DensityUtils.dp2px(context, 40);
    }

    @Override
    protected void handleItemClick(PopupItem item) {
        // The popup closes first, and the screen flag is computed once and passed to every
        // applySort call below.
        dismiss();
        int arrayInt = item.getId();
        boolean fromActivity = activity instanceof ActivityMusicSelect;
        if (arrayInt == R.string.sort_default) {
            // The default item is built only for id -5, and this guard keeps any other set from
            // storing "track".
            if (musicSet.getId() == -5) {
                applySort("track", false, musicSet, fromActivity);
            }
        } else if (arrayInt == R.string.sort_title) {
            applySort("title", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_title_reverse) {
            applySort("title", true, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_year) {
            applySort("year", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_artist) {
            applySort("artist", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_album) {
            applySort("album", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_folder) {
            applySort("folder_name", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_add_time) {
            applySort("date", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_size) {
            applySort("size", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_duration) {
            applySort("duration", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_random) {
            applySort("sort", false, musicSet, fromActivity);
        } else if (arrayInt == R.string.sort_reverse) {
            // The current flag is read with the same music-select distinction that applySort
            // writes with, so the value read here is the one that gets flipped.
            boolean oldSortReverse = MusicPreferences.getInstance().isSortReverseOrDefault(musicSet.getId(), fromActivity);
            applySort(null, !oldSortReverse, musicSet, fromActivity);
        }
    }

    @Override
    protected void showPopup(View anchor) {
        if (dropDown) {
            // PopupWindow.showAsDropDown places the window below the anchor view.
            popupWindow.showAsDropDown(anchor);
        } else {
            super.showPopup(anchor);
        }
    }
}
