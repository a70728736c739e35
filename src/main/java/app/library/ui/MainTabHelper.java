/*
 * Manages the main screen's tabs, each with an id from 0 to 5 and a visibility flag. loadTabList
 * reads the tab list from MusicPreferences as text and saveTabList writes it back. loadTabList
 * returns six visible tabs in id order whenever that text is missing or malformed. Lookups
 * translate between a tab's id and its position among the visible tabs only. createTab and
 * getTabName map an id to its fragment and its title.
 */
package app.library.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

import app.fragment2.MusicSetFragment;
import app.fragment2.MusicSetListFragment;
import app.fragment2.PlaylistFragment;

import app.core.MusicPreferences;
import app.core.MusicSetHelper;

import dialog.BaseMusicFragment;

import util.AppConfig;
import util.AppContext;

public abstract class MainTabHelper {
    public static final class TabItem {
        public int id;
        public boolean visible;

        public TabItem(int id, boolean visible) {
            this.id = id;
            this.visible = visible;
        }

        /**
         * Two items are equal only when both id and visibility match, so a tab toggled to hidden
         * no longer equals its earlier state.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TabItem tabItem = (TabItem) o;
            return id == tabItem.id &&
                    visible == tabItem.visible;
        }
    }

    /**
     * Ids 0 to 4 each get their own fragment; id 5 and any unknown id fall through to the last set
     * list.
     */
    public static BaseMusicFragment createTab(Context context, int actionId){
        switch (actionId) {
           case 0:
               return PlaylistFragment.newInstance();
           case 1:
               return MusicSetFragment.newInstance(MusicSetHelper.createTracksSet(context));
           case 2:
               return MusicSetListFragment.newInstance(-5);
           case 3:
               return MusicSetListFragment.newInstance(-4);
           case 4:
               return MusicSetListFragment.newInstance(-8);
           default:
               return MusicSetListFragment.newInstance(-6);
       }
    }

    // 根据位置查找有效tab的id
    public static int getVisibleTabId(List tabList, int position) {
        // Counts only visible tabs. For tabs [0 visible, 1 hidden, 2 visible], position 1 returns
        // id 2. A position past the last visible tab returns 0, the same as tab 0's id.
        int itemPosition = 0;
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            if (item.visible) {
                if (position == itemPosition) {
                    return item.id;
                }
                itemPosition++;
            }
        }
        return 0;
    }
    // 根据有效tab查找位置
    public static int getVisibleIndex(List tabList, int id) {
        // Inverse of getVisibleTabId: with the same list, id 2 returns 1. A hidden or absent id
        // returns 0, which callers cannot tell apart from the first visible position.
        int itemPosition = 0;
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            if (item.id == id) {
                return item.visible ? itemPosition : 0;
            }
            if (item.visible) {
                itemPosition++;
            }
        }
        return 0;
    }

    // 获取默认的tab
    private static List getDefaultTab() {
        // Six tabs with ids 0 to 5 in order, all visible; this matches the count saveTabList
        // insists on.
        int size = 6;
        List tabList = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            tabList.add(new TabItem(i, true));
        }
        return tabList;
    }
    public static String getTabNames() {
        Application app = AppContext.getInstance().getApplication();
        StringBuilder names = new StringBuilder();
        int size = 6;
        // Joins the non-uppercase names of ids 0 to 5 with ", ", with no separator after the last.
        for (int i = 0; i < size; i++) {
            names.append(getTabName(app,i,false));
            if(i!=5)
            names.append(", ");
        }

        return names.toString();
    }

    // 获取tab名字
    public static String getTabName(Context context, int id, boolean uppercase) {
        String name;
        switch (id) {
            case 0:
                name = context.getString(R.string.playlists);
                break;
            case 1:
                name = context.getString(R.string.tracks);
                break;
            case 2:
                name = context.getString(R.string.albums);
                break;
            case 3:
                name = context.getString(R.string.artists);
                break;
            case 4:
                name = context.getString(R.string.genres);
                break;
            default:
                name = context.getString(R.string.folders);
                break;
        }
        // toUpperCase without a locale argument uses the device's default locale.
        return uppercase ? name.toUpperCase() : name;
    }

    public static int countVisibleTabs(List tabList) {
        int count = 0;
        for (Object obj : tabList) {
            TabItem item = (TabItem) obj;
            if (item.visible) {
                count++;
            }
        }
        return count;
    }

    public static List loadTabList() {
        // Expects entries like "0,1;1,0", meaning id 0 visible and id 1 hidden. Any nonzero second
        // number counts as visible.
        String tab = MusicPreferences.getInstance().getTab();
        if (tab == null) {
            return getDefaultTab();
        }
        String[] tabs = tab.split(";");
        // A string of only separators, such as ";;", splits into no entries. An empty string gives
        // one empty entry, which the two-field check below rejects.
        if (tabs.length == 0) {
            return getDefaultTab();
        }
        List tabList = new ArrayList();
        for (String t : tabs) {
            String[] t_tab = t.split(",");
            // One bad entry discards the whole stored value rather than keeping the entries parsed
            // so far.
            if (t_tab.length != 2) {
                return getDefaultTab();
            }
            try {
                int id = Integer.parseInt(t_tab[0]);
                boolean visible = Integer.parseInt(t_tab[1]) != 0;
                tabList.add(new TabItem(id, visible));
            } catch (NumberFormatException e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
                return getDefaultTab();
            }
        }
        return tabList;
    }

    public static void saveTabList(List tabList) {
        // Refuses to write unless there are exactly six tabs, so loadTabList later reads six
        // entries back from any value stored here.
        if (tabList == null || tabList.size() != 6) {
            if (AppConfig.DEBUG) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder tab = new StringBuilder();
        for (int i = 0; i < tabList.size(); i++) {
            TabItem item = (TabItem) tabList.get(i);
            // Writes the id, a comma and 1 or 0 for visibility, with ";" between tabs: the format
            // loadTabList parses.
            tab.append(item.id).append(",").append(item.visible ? 1 : 0);
            if (i != tabList.size() - 1) {
                tab.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(tab.toString());
    }
}
