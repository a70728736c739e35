/*
 * Builds the app's built-in music sets, each with a fixed id, and formats their counts and titles
 * for display. Count strings come from plural resources through a shared PluralResources helper.
 * The helper also decides whether the number goes before or after the word, putting it after in
 * right-to-left layouts. parseMusicSet and toJson convert a set to and from a JSON object with the
 * same eight keys, and both return null when conversion throws.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import org.json.JSONObject;

import util.AppConfig;
import util.AppContext;
import util.MusicUtil;

import playlist.PlaylistSummary;

import app.directory.DirectorySetItem;

public abstract class MusicSetHelper {
    /**
     * Shared by all the formatters below.
     */
    private static final PluralResources resolver = new PluralResources();

    private static class PluralResources {
        private Resources resources;

        private Resources getResources2() {
            if (resources == null)
                resources = AppContext.getInstance().getContext().getResources();
            return resources;
        }

        public String getQuantityString2(int id, int quantity) {
            return getResources2().getQuantityString(id, quantity);
        }

        public boolean isRtl() {
            // A right-to-left layout makes the formatters below put the count after the plural
            // word.
            return getResources2().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }

    public static MusicSet createFavoriteSet(Context context) {
        // The first argument is the set id that isSortable and isSpecialSet test. The favorite set
        // uses 1, while the other factories here use negative ids.
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet getDefaultSet(Context context) {
        return createTracksSet(context);
    }

    /**
     * The set the activity was opened for (its "KEY_MUSIC_SET" extra), else the tracks set.
     */
    public static MusicSet getCurrentMusicSet(Activity activity) {
        MusicSet musicSet = activity.getIntent().getParcelableExtra("KEY_MUSIC_SET");
        return musicSet != null ? musicSet : createTracksSet(activity);
    }

    public static MusicSet createHiddenFolderSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static String formatPlaylistSummary(PlaylistSummary summary) {
        // The count always comes before the word here, whatever the layout direction. For example,
        // 2 playlists and 15 songs give "2 " + playlist plural + ", 15 " + song plural.
        return summary.getPlaylistCount() + " " + resolver.getQuantityString2(R.plurals.plurals_playlist, summary.getPlaylistCount()) + ", " + summary.getSongCount() + " " + resolver.getQuantityString2(R.plurals.plurals_song, summary.getSongCount());
    }

    public static String formatFolderCount(DirectorySetItem directory) {
        int tracks = directory.getSongCount();
        // A folder with songs reports its song count. Only a folder with zero songs falls back to
        // counting folder items.
        if (tracks > 0) {
            return formatSongCount(tracks);
        }
        int folderCount = directory.getFolderCount();
        // With a count of 3 this gives "3 " + plural in left-to-right layouts and plural + " 3" in
        // right-to-left ones. The other count formatters follow the same ordering.
        return resolver.isRtl() ? (resolver.getQuantityString2(R.plurals.plurals_folder_item, folderCount) + " " + folderCount) : (folderCount + " " + resolver.getQuantityString2(R.plurals.plurals_folder_item, folderCount));
    }

    public static String formatTracks(int count) {
        return resolver.isRtl() ? (resolver.getQuantityString2(R.plurals.plurals_track, count) + " " + count) : (count + " " + resolver.getQuantityString2(R.plurals.plurals_track, count));
    }

    public static String formatSongCount(int count) {
        return resolver.isRtl() ? (resolver.getQuantityString2(R.plurals.plurals_song, count) + " " + count) : (count + " " + resolver.getQuantityString2(R.plurals.plurals_song, count));
    }

    public static String formatTrackCount(int tracks) {
        return formatTracks(tracks);
    }

    public static String formatAlbumCount(int count) {
        return resolver.isRtl() ? (resolver.getQuantityString2(R.plurals.plurals_album, count) + " " + count) : (count + " " + resolver.getQuantityString2(R.plurals.plurals_album, count));
    }

    public static String formatMusicSetTitle(MusicSet musicSet) {
        String tracks = formatTrackCount(musicSet.getMusicCount());
        // An id -4 set shows its album count before the track count, joined by " | ".
        if (musicSet.getId() == -4) {
            return formatAlbumCount(musicSet.getAlbumCount()) + " | " + tracks;
        }
        if (musicSet.getId() == -5) {
            // An id -5 set with no artist falls through to the plain track count. With an artist,
            // the artist leads in left-to-right layouts and trails in right-to-left ones.
            if (musicSet.getArtist() != null) {
                return resolver.isRtl() ? (tracks + " | " + musicSet.getArtist())
                        : (musicSet.getArtist() + " | " + tracks);
            }
        }
        return tracks;
    }

    public static String getMusicSetPath(MusicSet musicSet) {
        // For id -6 the name holds a path and only its last segment is shown, so
        // "/storage/Music/Rock" gives "Rock". Other sets return the name unchanged.
        return musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName();
    }

    public static boolean isSortable(MusicSet musicSet) {
        // Ids -2 and -11, used by createRecentPlaySet and createMostPlayedSet, are the only ones
        // reported as not sortable.
        return musicSet.getId() != -2 && musicSet.getId() != -11;
    }

    public static boolean isSpecialSet(MusicSet musicSet) {
        return musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
    }

    /**
     * 比较两个字符串是否不同，null认为空字符串
     *
     * @param text1 String
     * @param text2 String
     * @return boolean
     */
    public static boolean isDifferentText(String text1, String text2) {
        int length1 = MusicUtil.textLength(text1);
        int length2 = MusicUtil.textLength(text2);
        // When text1 is empty, the answer depends only on whether text2 is also empty, so null and
        // "" compare equal. Otherwise plain equals decides.
        if (length1 == 0) {
            return length2 != 0;
        }
        return !text1.equals(text2);
    }

    public static MusicSet parseMusicSet(String setString) {
        try {
            JSONObject jsonObject = new JSONObject(setString);
            // Missing keys fall back to id 0, an empty name, null artist, description and net
            // path, and zero counts and album id.
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setArtist(jsonObject.optString("artist", null));
            musicSet.setDescription(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0L));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            AppConfig.logError("MusicSetUtil", e);
        }
        // Reached when parsing or building throws, so callers must handle a null set.
        return null;
    }

    public static String toJson(MusicSet musicSet) {
        String musicSetString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", musicSet.getId());
            jsonObject.put("name", musicSet.getName());
            // Android's JSONObject.put drops the key when the value is null. A missing artist,
            // description or net path is therefore omitted, and parseMusicSet reads it back as
            // null.
            jsonObject.put("artist", musicSet.getArtist());
            jsonObject.put("des", musicSet.getDescription());
            jsonObject.put("album_id", musicSet.getAlbumId());
            jsonObject.put("album_net_path", musicSet.getAlbumNetPath());
            jsonObject.put("music_count", musicSet.getMusicCount());
            jsonObject.put("album_count", musicSet.getAlbumCount());
            musicSetString = jsonObject.toString();
        } catch (Exception e) {
            AppConfig.logError("MusicSetUtil", e);
        }
        // Null when building the JSON threw.
        return musicSetString;
    }
}
