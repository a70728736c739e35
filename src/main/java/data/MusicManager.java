/*
 * Keeps the app's music library in its SQLite database, reached through one shared instance made
 * lazily from the application context. Reads go through buildQuery, which turns a MusicSet into
 * FROM, WHERE and bound arguments; queryMusics then adds an order taken from the stored sort
 * settings or fixed by the set, and readMusic maps each row to a Music by column position. Writes
 * to playlists, hidden and deleted state, tags, plays and artwork are single statements or loops
 * inside a transaction. scanMusic reads the media store, or walks the folders when it gets no
 * cursor, and merges the result into musictbl in one transaction, matching rows by path first so
 * that play data, playlist links and status survive a rescan.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.database.MusicDbHelper;
import com.prisario.music.service.GenresUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.audio.PlayQueueStore;
import app.core.MusicPreferences;
import playlist.PlaylistLimit;
import util.AppContext;
import util.MusicPathUtil;

/**
 * The music library: every query and change of the tracks, playlists and sets in the database,
 * and the scan that fills it from the device's media store.
 */
public class MusicManager {
    /** A track is listed when it is a normal track and not hidden. */
    private static final String VISIBLE = "m.status = 1 AND m.hidden = 0";
    /**
     * Column list shared by every track query; readMusic reads these by index, so a column added
     * or moved here must move there too. The last column is 1 when the track is linked to playlist
     * 1, which readMusic stores as the favourite flag.
     */
    private static final String MUSIC_COLUMNS = "m._id, m.title, m.artist, m.album, m.album_id,"
            + " m.genres, m.year, m.track, m.duration, m.size, m.path, m.date, m.lyric_path,"
            + " m.lyric_offset, m.album_art, m.status, m.status_time, m.play_count,"
            + " EXISTS (SELECT 1 FROM music_playlist f WHERE f.music_id = m._id AND f.playlist_id = 1)";
    /** Recent play, recently added and most played list at most this many tracks (the track limit setting). */
    private static int specialLimit() {
        return PlaylistLimit.getLimit();
    }
    /**
     * Stored in place of an empty artist or album, both by the scan and by tag edits, so grouping
     * by artist or album has a single bucket for missing tags.
     */
    private static final String UNKNOWN = "<unknown>";
    /**
     * Suffixes the folder walk accepts; names are lowercased before the test, so ".MP3" also
     * matches.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".wav", ".ogg",
            ".oga", ".opus", ".wma", ".ape", ".amr", ".mid", ".midi", ".3gp"};

    /**
     * Volatile so the double-checked lock in getInstance never hands out a reference to an
     * instance whose fields are not yet visible to another thread.
     */
    private static volatile MusicManager instance;
    private final Context context;
    private final MusicDbHelper dbHelper;

    /**
     * Told of each track the scan takes into the library.
     */
    public interface ScanListener {
        /**
         * Called once per accepted track, on the scanning thread and inside the scan's open
         * transaction; count runs from 1 and includes tracks that only updated an existing row.
         */
        void onScanProgress(int count, String path);
    }

    private MusicManager(Context context) {
        // The application context outlives any screen, so keeping it in this long-lived singleton
        // holds no activity alive.
        this.context = context.getApplicationContext();
        this.dbHelper = new MusicDbHelper(this.context);
    }

    public static MusicManager getInstance() {
        // First check skips the lock once the instance exists; the second, under the lock, stops
        // two threads that both saw null from each building a MusicManager.
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper keeps its database open after the first call, so every method here works on
     * the same connection and a transaction begun in one method also covers the statements of
     * methods it calls.
     */
    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- tracks of a set

    /** FROM, WHERE and ORDER of the tracks of one set. */
    private static final class SetQuery {
        /**
         * Default source for every set but playlists, which buildQuery replaces with a join on
         * music_playlist.
         */
        String from = "musictbl m";
        final StringBuilder where = new StringBuilder();
        /**
         * Bound values in the same order as the "?" marks appended to where; both grow together in
         * and().
         */
        final List<String> args = new ArrayList<>();
        /** Set for lists with an order of their own (recent play, most played). */
        String fixedOrder;
        /** Column of the custom order, for playlists. */
        String customOrder;
        /**
         * When true, the list query and the count add LIMIT with the track limit setting, so
         * recent play and most played never exceed it.
         */
        boolean limited;

        /**
         * Joins conditions with AND and stringifies each value as a bound argument. Example:
         * and("m.artist = ?", "X") after VISIBLE gives "m.status = 1 AND m.hidden = 0 AND m.artist
         * = ?" with args ["X"].
         */
        SetQuery and(String condition, Object... values) {
            if (where.length() > 0) where.append(" AND ");
            where.append(condition);
            for (Object value : values) args.add(String.valueOf(value));
            return this;
        }
    }

    /**
     * Maps a set id to its filter: any positive id is a playlist joined through music_playlist and
     * ordered by its own sort column, and each negative built-in id picks a condition below; only
     * the user's sort setting is left to decide the order when fixedOrder stays null.
     */
    private static SetQuery buildQuery(MusicSet set) {
        SetQuery q = new SetQuery();
        int id = set.getId();
        String name = set.getName();
        if (id > 0) {
            q.from = "musictbl m JOIN music_playlist mp ON mp.music_id = m._id";
            q.and("mp.playlist_id = ?", id).and(VISIBLE);
            q.customOrder = "mp.sort";
            return q;
        }
        switch (id) {
            case MusicSet.RECENT_PLAY:
                // Only tracks ever played have a play_time above 0; removeMusicsFromSet zeroes it
                // to drop a track from this list.
                q.and(VISIBLE).and("m.play_time > 0");
                q.fixedOrder = "m.play_time DESC";
                q.limited = true;
                break;
            case MusicSet.MOST_PLAY:
                q.and(VISIBLE).and("m.play_count > 0");
                q.fixedOrder = "m.play_count DESC, m.play_time DESC";
                q.limited = true;
                break;
            case MusicSet.RECENT_ADD:
                // The subquery picks the newest tracks by date up to the track limit, and the
                // outer query then sorts just those by the user's style; with a limit of 100 the
                // 100 newest tracks are listed in, for example, title order.
                q.and(VISIBLE).and("m._id IN (SELECT _id FROM musictbl WHERE status = 1 AND hidden = 0"
                        + " ORDER BY date DESC LIMIT " + specialLimit() + ")");
                break;
            case MusicSet.ARTIST:
                q.and(VISIBLE);
                if (name != null) q.and("m.artist = ?", name);
                break;
            case MusicSet.ALBUM:
                q.and(VISIBLE);
                if (name != null) q.and("m.album = ?", name);
                // An album opened from an artist's page carries that artist in its path, so two
                // albums that share a name under different artists stay apart there.
                if (!TextUtils.isEmpty(set.getPath())) q.and("m.artist = ?", set.getPath());
                break;
            case MusicSet.FOLDER:
                q.and(VISIBLE);
                String folder = folderOf(set);
                // A null folder adds no folder filter, so the set then lists every visible track.
                if (folder != null) q.and("m.folder_path = ?", folder);
                break;
            case MusicSet.GENRE:
                q.and(VISIBLE);
                if (name != null) q.and("m.genres = ?", name);
                break;
            case MusicSet.HIDDEN_FOLDERS:
                // Hidden value 2 marks tracks hidden along with their folder; value 1, used below,
                // marks tracks hidden one by one.
                q.and("m.status = 1 AND m.hidden = 2");
                String hiddenFolder = folderOf(set);
                if (hiddenFolder != null) q.and("m.folder_path = ?", hiddenFolder);
                break;
            case MusicSet.DELETED:
                // Deleted tracks are listed whatever their hidden value, newest deletion first.
                q.and("m.status = 0");
                q.fixedOrder = "m.status_time DESC";
                break;
            case MusicSet.HIDDEN_MUSIC:
                q.and("m.status = 1 AND m.hidden = 1");
                break;
            case MusicSet.QUEUE:
                // A WHERE of "0" is always false, so this path yields no tracks and a count of 0;
                // getMusicList answers the queue from the saved play queue before reaching here.
                q.and("0");
                break;
            default:
                // all tracks (-1) and the music directory (-16)
                q.and(VISIBLE);
                break;
        }
        return q;
    }

    /** Folder path of a folder set, without a trailing separator. */
    private static String folderOf(MusicSet set) {
        // The path wins over the name when both are set. Example: "/sdcard/Music/" becomes
        // "/sdcard/Music", while "/" alone is kept because its length is 1.
        String path = !TextUtils.isEmpty(set.getPath()) ? set.getPath() : set.getName();
        if (path != null && path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** ORDER BY of a track list for the stored sort style. */
    private static String orderOf(SetQuery q, String style, boolean reverse) {
        String column;
        boolean descending = false;
        // A null style falls through to the default title order.
        switch (style == null ? "" : style) {
            case "year":
                column = "m.year";
                break;
            case "artist":
                column = "m.artist COLLATE NOCASE";
                break;
            case "album":
                column = "m.album COLLATE NOCASE";
                break;
            case "folder_name":
                column = "m.folder_path COLLATE NOCASE";
                break;
            case "date":
                // newest first
                column = "m.date";
                descending = true;
                break;
            case "size":
                column = "m.size";
                break;
            case "duration":
                column = "m.duration";
                break;
            case "track":
                column = "m.track";
                break;
            case "sort":
                // a playlist's own order; other sets have none and come in random order
                if (q.customOrder == null) return "RANDOM()";
                column = q.customOrder;
                break;
            default:
                column = "m.title COLLATE NOCASE";
                break;
        }
        // Reverse flips whatever the style's natural direction is: date with reverse off gives
        // "m.date DESC", date with reverse on gives ascending, title with reverse on gives DESC;
        // the title always follows as a tie-break.
        return column + (descending != reverse ? " DESC" : "") + ", m.title COLLATE NOCASE";
    }

    private ArrayList<Music> queryMusics(MusicSet set, boolean select) {
        SetQuery q = buildQuery(set);
        // A fixed order (recent play, most played, deleted) overrides the user's sort setting
        // entirely.
        String order = q.fixedOrder;
        if (order == null) {
            MusicPreferences preferences = MusicPreferences.getInstance();
            // select chooses between the sort settings of the normal lists and those of the track
            // picker, each kept per set id.
            order = orderOf(q, preferences.getSortStyleOrDefault(set.getId(), select),
                    preferences.isSortReverseOrDefault(set.getId(), select));
        }
        // Only values go through bound arguments; from, where and order come from the fixed
        // strings above, and the limit is an int.
        String sql = "SELECT " + MUSIC_COLUMNS + " FROM " + q.from + " WHERE " + q.where
                + " ORDER BY " + order + (q.limited ? " LIMIT " + specialLimit() : "");
        return readMusics(db().rawQuery(sql, q.args.toArray(new String[0])));
    }

    private static ArrayList<Music> readMusics(Cursor cursor) {
        ArrayList<Music> list = new ArrayList<>();
        // The finally closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                list.add(readMusic(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Music readMusic(Cursor c) {
        // Index order follows MUSIC_COLUMNS exactly; column 18 is the favourite EXISTS, read as a
        // boolean.
        Music music = new Music(c.getInt(0));
        music.setTitle(c.getString(1));
        music.setArtist(c.getString(2));
        music.setAlbum(c.getString(3));
        music.setAlbumId(c.getLong(4));
        music.setGenre(c.getString(5));
        music.setYear(c.getInt(6));
        music.setTrackNumber(c.getInt(7));
        music.setDuration(c.getInt(8));
        music.setSize(c.getLong(9));
        music.setPath(c.getString(10));
        music.setDate(c.getLong(11));
        music.setLyricPath(c.getString(12));
        music.setLyricOffset(c.getInt(13));
        music.setAlbumArt(c.getString(14));
        music.setStatus(c.getInt(15));
        music.setStatusTime(c.getLong(16));
        music.setCount(c.getInt(17));
        music.setFavorite(c.getInt(18) != 0);
        return music;
    }

    /** The tracks of a set, in the set's sort order. */
    public ArrayList<Music> getMusicList(MusicSet set) {
        // The queue id has no rows in musictbl (its WHERE is false), so its tracks come from the
        // stored queue, looked up again for their current state.
        if (set.getId() == MusicSet.QUEUE) {
            // the play queue of the last session, in its order
            return queryMusicList(PlayQueueStore.getSavedQueue());
        }
        return queryMusics(set, false);
    }

    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId));
    }

    /**
     * These aliases all go through getMusicList, so they get the saved-queue case; getMusics with
     * select goes straight to queryMusics and returns an empty list for the queue.
     */
    public ArrayList<Music> getMusics(MusicSet set) {
        return getMusicList(set);
    }

    /**
     * With select, the order is the one chosen on the track picker, which keeps its own.
     */
    public ArrayList<Music> getMusics(MusicSet set, boolean select) {
        return queryMusics(set, select);
    }

    public ArrayList<Music> getMusics(int setId) {
        return getMusicList(setId);
    }

    public ArrayList<Music> getMusicsInSet(MusicSet set) {
        return getMusicList(set);
    }

    public ArrayList<Music> getSetMusics(MusicSet set) {
        return getMusicList(set);
    }

    public ArrayList<Music> queryMusicList(int setId) {
        return getMusicList(setId);
    }

    /**
     * The stored state of the given tracks, in the given order; tracks gone from the database are
     * left out.
     */
    public ArrayList<Music> queryMusicList(ArrayList list) {
        // Keyed by id so the second loop can put rows back in the caller's order, which the IN
        // query does not keep.
        Map<Integer, Music> found = new HashMap<>();
        // Ids are queried 500 at a time to keep each statement's bound parameters under SQLite's
        // limit. Example: 1200 tracks give queries for 0-499, 500-999 and 1000-1199.
        for (int start = 0; start < list.size(); start += 500) {
            List sub = list.subList(start, Math.min(list.size(), start + 500));
            StringBuilder marks = new StringBuilder();
            String[] args = new String[sub.size()];
            for (int i = 0; i < sub.size(); i++) {
                marks.append(i == 0 ? "?" : ",?");
                // Each element must be a Music; anything else fails the cast.
                args[i] = String.valueOf(((Music) sub.get(i)).getId());
            }
            for (Music music : readMusics(db().rawQuery("SELECT " + MUSIC_COLUMNS
                    + " FROM musictbl m WHERE m._id IN (" + marks + ")", args))) {
                found.put(music.getId(), music);
            }
        }
        ArrayList<Music> result = new ArrayList<>();
        // Walks the input, not the rows, so the result follows the given order, and a track given
        // twice appears twice.
        for (Object o : list) {
            Music music = found.get(((Music) o).getId());
            if (music != null) result.add(music);
        }
        return result;
    }

    /** Number of tracks of a set. */
    private int count(MusicSet set) {
        SetQuery q = buildQuery(set);
        // LIMIT sits inside the subquery so a limited list counts no more than it shows: 300
        // played tracks with a limit of 100 count as 100.
        String sql = "SELECT COUNT(*) FROM (SELECT m._id FROM " + q.from + " WHERE " + q.where
                + (q.limited ? " LIMIT " + specialLimit() : "") + ")";
        return queryInt(sql, q.args.toArray(new String[0]));
    }

    private int queryInt(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // A query that returns no row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Track count of a built-in set or playlist, for the tiles of the playlist page. */
    public int getIndex(int setId) {
        // Builds a set from the id alone, so a category set here has no name and counts every
        // visible track.
        return count(new MusicSet(setId));
    }

    public boolean hasMusic(int setId) {
        return count(new MusicSet(setId)) > 0;
    }

    // ---------------------------------------------------------------- sets

    /**
     * Albums, artists, folders or genres (-5, -4, -6, -8) in the order chosen for that list;
     * any other id gives the playlists with the favourites.
     */
    public ArrayList<MusicSet> getMusicSets(int type) {
        return querySets(type, false, null);
    }

    public ArrayList<MusicSet> getSetMusics(int type) {
        return getMusicSets(type);
    }

    /** As getMusicSets; with select, folders come in the order chosen on the track picker. */
    public ArrayList<MusicSet> getSongsBySet(int type, boolean select) {
        return querySets(type, select, null);
    }

    /** The hidden folders (-14) or the listed folders (-6). */
    public ArrayList<MusicSet> getFolders(int type) {
        // Hidden folders are read straight from rows with hidden = 2, grouped by folder path and
        // sorted by it case-insensitively; the folder sort setting plays no part here.
        if (type == MusicSet.HIDDEN_FOLDERS) {
            return readFolders(MusicSet.HIDDEN_FOLDERS, db().rawQuery("SELECT folder_path, COUNT(*) FROM musictbl"
                    + " WHERE status = 1 AND hidden = 2 GROUP BY folder_path ORDER BY folder_path COLLATE NOCASE", null));
        }
        return getMusicSets(type);
    }

    /** The albums of one artist; each album set keeps the artist as its path. */
    public ArrayList<MusicSet> getArtistMusics(String artist) {
        // Passing the artist both filters the grouping query and is stored as each album's path,
        // which buildQuery then uses to keep that album's tracks to the artist.
        return querySets(MusicSet.ALBUM, false, artist);
    }

    public ArrayList<MusicSet> getArtistAlbums(String artist) {
        return getArtistMusics(artist);
    }

    /** The playlists, with the favourites first when includeFavorite. */
    public ArrayList<MusicSet> getMusicSets(boolean includeFavorite) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Playlist sort setting, read by key; anything but name, date or amount sorts by the
        // user's manual order.
        String style = preferences.getString("playlist_sort", "default");
        boolean reverse = preferences.getBoolean("playlist_sort_reverse", false);
        String order;
        switch (style) {
            case "name":
                order = "p.name COLLATE NOCASE" + (reverse ? " DESC" : "");
                break;
            case "date":
                // Date and amount list the largest first by default; reverse drops DESC, which is
                // the opposite of name and manual order, where reverse adds it.
                order = "p.date" + (reverse ? "" : " DESC");
                break;
            case "amount":
                order = "amount" + (reverse ? "" : " DESC");
                break;
            default:
                // Playlists with equal sort values keep a stable order by id.
                order = "p.sort" + (reverse ? " DESC" : "") + ", p._id";
                break;
        }
        // amount counts only the visible tracks of each playlist, so it matches count(); id 1 is
        // left out here and added back below as the favourites. Playlist artwork is stored under
        // the playlist id with an empty name.
        Cursor c = db().rawQuery("SELECT p._id, p.name, p.sort, (SELECT COUNT(*) FROM music_playlist mp"
                + " JOIN musictbl m ON m._id = mp.music_id WHERE mp.playlist_id = p._id AND " + VISIBLE + ") AS amount,"
                + " (SELECT path FROM album_picture WHERE type = p._id AND name = '')"
                + " FROM playlist p WHERE p._id > 1 ORDER BY " + order, null);
        ArrayList<MusicSet> sets = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(c.getInt(0), c.getString(1), c.getInt(3));
                set.setPosition(c.getInt(2));
                set.setAlbumNetPath(c.getString(4));
                sets.add(set);
            }
        } finally {
            c.close();
        }
        if (includeFavorite) {
            // The favourites go first, named from the app's string resource and counted like any
            // playlist through getIndex.
            MusicSet favorite = new MusicSet(MusicSet.FAVORITE, context.getString(R.string.my_favorite), getIndex(MusicSet.FAVORITE));
            favorite.setAlbumNetPath(getArtworkPath(MusicSet.FAVORITE, ""));
            sets.add(0, favorite);
        }
        return sets;
    }

    public ArrayList<MusicSet> getSetList(boolean includeFavorite) {
        return getMusicSets(includeFavorite);
    }

    public ArrayList<MusicSet> getFolderItems(boolean includeFavorite) {
        return getMusicSets(includeFavorite);
    }

    private ArrayList<MusicSet> querySets(int type, boolean select, String artist) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Every grouping counts only visible tracks, so a group whose tracks are all hidden or
        // deleted does not appear.
        String where = VISIBLE + (artist != null ? " AND m.artist = ?" : "");
        String[] args = artist != null ? new String[]{artist} : null;
        String style;
        boolean reverse;
        switch (type) {
            case MusicSet.ALBUM: {
                style = preferences.getAlbumSortStyle();
                reverse = preferences.isAlbumSortReverse();
                String order = "album COLLATE NOCASE";
                boolean descending = false;
                if ("year".equals(style)) {
                    order = "year";
                } else if ("artist".equals(style)) {
                    order = "artist COLLATE NOCASE";
                } else if ("music_count".equals(style)) {
                    order = "music_count";
                    descending = true;
                } else if ("max(date)".equals(style)) {
                    order = "max_date";
                    descending = true;
                }
                // Rows are grouped by album name alone, so albums of the same name become one row
                // showing the greatest artist name and album id among them; artwork is looked up
                // under the album type and name.
                Cursor c = db().rawQuery("SELECT m.album AS album, MAX(m.artist) AS artist, MAX(m.album_id),"
                        + " COUNT(*) AS music_count, MAX(m.date) AS max_date, MAX(m.year) AS year,"
                        + " (SELECT path FROM album_picture WHERE type = -5 AND name = m.album)"
                        + " FROM musictbl m WHERE " + where + " GROUP BY m.album ORDER BY " + order
                        + (descending != reverse ? " DESC" : ""), args);
                ArrayList<MusicSet> sets = new ArrayList<>();
                try {
                    while (c.moveToNext()) {
                        // Column 3 is the track count of the group, column 6 the stored artwork.
                        MusicSet set = new MusicSet(MusicSet.ALBUM, c.getString(0), c.getInt(3));
                        set.setArtist(c.getString(1));
                        set.setAlbumId(c.getLong(2));
                        set.setAlbumNetPath(c.getString(6));
                        set.setPath(artist);
                        sets.add(set);
                    }
                } finally {
                    c.close();
                }
                return sets;
            }
            case MusicSet.ARTIST: {
                style = preferences.getArtistSortStyle();
                reverse = preferences.isArtistSortReverse();
                String order = "artist COLLATE NOCASE";
                boolean descending = false;
                if ("music_count".equals(style) || "album_count".equals(style)) {
                    // style is used as the ORDER BY column only when it equals one of the two
                    // column aliases in the query below.
                    order = style;
                    descending = true;
                }
                Cursor c = db().rawQuery("SELECT m.artist AS artist, COUNT(*) AS music_count,"
                        + " COUNT(DISTINCT m.album) AS album_count,"
                        + " (SELECT path FROM album_picture WHERE type = -4 AND name = m.artist)"
                        + " FROM musictbl m WHERE " + where + " GROUP BY m.artist ORDER BY " + order
                        + (descending != reverse ? " DESC" : ""), args);
                ArrayList<MusicSet> sets = new ArrayList<>();
                try {
                    while (c.moveToNext()) {
                        MusicSet set = new MusicSet(MusicSet.ARTIST, c.getString(0), c.getInt(1));
                        set.setAlbumCount(c.getInt(2));
                        set.setAlbumNetPath(c.getString(3));
                        sets.add(set);
                    }
                } finally {
                    c.close();
                }
                return sets;
            }
            case MusicSet.FOLDER: {
                style = preferences.getFolderSortStyle(select);
                reverse = preferences.isFolderSortReverseFor(select);
                String order = "folder_path COLLATE NOCASE";
                boolean descending = false;
                // Amount and date sort in SQL, largest or newest first; any other style is sorted
                // again below by name.
                if ("amount".equals(style) || "date".equals(style)) {
                    order = style;
                    descending = true;
                }
                ArrayList<MusicSet> folders = readFolders(MusicSet.FOLDER, db().rawQuery("SELECT m.folder_path AS folder_path,"
                        + " COUNT(*) AS amount, MAX(m.date) AS date FROM musictbl m WHERE " + where
                        + " GROUP BY m.folder_path ORDER BY " + order + (descending != reverse ? " DESC" : ""), args));
                // Collections.sort is stable, so folders whose last names compare equal keep the
                // path order from SQL. Example: "/b/alpha" comes before "/a/Zed" because only
                // "alpha" and "Zed" are compared.
                if (!descending) {
                    // by the folder's own name, which is what its row shows, not by its whole path
                    Comparator<MusicSet> byName = (a, b) -> new File(a.getName()).getName().compareToIgnoreCase(new File(b.getName()).getName());
                    Collections.sort(folders, reverse ? byName.reversed() : byName);
                }
                return folders;
            }
            case MusicSet.GENRE: {
                style = preferences.getString("genre_sort", "genres");
                reverse = preferences.getBoolean("genre_sort_reverse", false);
                // Count order is largest first unless reversed; name order is ascending unless
                // reversed.
                boolean byCount = "music_count".equals(style);
                Cursor c = db().rawQuery("SELECT m.genres AS genres, COUNT(*) AS music_count,"
                        + " (SELECT path FROM album_picture WHERE type = -8 AND name = m.genres)"
                        + " FROM musictbl m WHERE " + where + " GROUP BY m.genres ORDER BY "
                        + (byCount ? "music_count" : "genres COLLATE NOCASE") + (byCount != reverse ? " DESC" : ""), args);
                ArrayList<MusicSet> sets = new ArrayList<>();
                try {
                    while (c.moveToNext()) {
                        MusicSet set = new MusicSet(MusicSet.GENRE, c.getString(0), c.getInt(1));
                        set.setAlbumNetPath(c.getString(2));
                        sets.add(set);
                    }
                } finally {
                    c.close();
                }
                return sets;
            }
            default:
                // Any other type gives the playlists with the favourites first.
                return getMusicSets(true);
        }
    }

    /** Folder sets from rows of (folder path, track count). */
    private static ArrayList<MusicSet> readFolders(int type, Cursor c) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // A folder set gets the folder path as both name and path; the name-sort
                // comparator above takes the last part of that name.
                MusicSet set = new MusicSet(type, c.getString(0), c.getInt(1));
                set.setPath(c.getString(0));
                sets.add(set);
            }
        } finally {
            c.close();
        }
        return sets;
    }

    /** An artist or album set (or other named set) with its current track count. */
    public MusicSet getMusicSet(int type, String name) {
        // Starts with count 0; refreshSet fills in the real count, album count for artists, and
        // artwork.
        MusicSet set = new MusicSet(type, name, 0);
        refreshSet(set);
        return set;
    }

    /**
     * Reads the set's name (playlists), counts and artwork again into the same object.
     */
    public void refreshSet(MusicSet set) {
        int id = set.getId();
        // Ids above 1 are user playlists; their current name is read back in case it was renamed.
        if (id > 1) {
            Cursor c = db().rawQuery("SELECT name FROM playlist WHERE _id = ?", new String[]{String.valueOf(id)});
            try {
                if (c.moveToFirst()) set.setName(c.getString(0));
            } finally {
                c.close();
            }
        }
        // Counts with the same query and limit the list would use, so the count and the list
        // agree.
        set.setCount(count(set));
        if (id == MusicSet.ARTIST && set.getName() != null) {
            set.setAlbumCount(queryInt("SELECT COUNT(DISTINCT album) FROM musictbl m WHERE " + VISIBLE
                    + " AND m.artist = ?", set.getName()));
        }
        set.setAlbumNetPath(getArtworkPath(set));
    }

    /** Whether a playlist still exists, or an artist, album, folder or genre still has tracks. */
    public boolean isMusicSetExists(MusicSet set) {
        // A playlist exists while its row does, even when it has no tracks.
        if (set.getId() > 1) {
            return queryInt("SELECT COUNT(*) FROM playlist WHERE _id = ?", String.valueOf(set.getId())) > 0;
        }
        // Sets that are not categories (built-in lists and the favourites) always count as
        // existing; a category needs at least one visible track.
        return !set.isCategory() || count(set) > 0;
    }

    // ---------------------------------------------------------------- playlists

    /** The user playlist of that name, made (last in the user's order) when there is none. */
    public MusicSet createPlaylist(String name) {
        // Looks only among user playlists, so a name equal to the favourites' name still makes a
        // new playlist.
        Cursor c = db().rawQuery("SELECT _id FROM playlist WHERE _id > 1 AND name = ?", new String[]{name});
        try {
            if (c.moveToFirst()) {
                MusicSet set = new MusicSet(c.getInt(0), name, 0);
                refreshSet(set);
                return set;
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // One above the greatest sort value puts the new playlist last in manual order; on an
        // empty table IFNULL makes it 1.
        values.put("sort", queryInt("SELECT IFNULL(MAX(sort), 0) + 1 FROM playlist"));
        values.put("date", System.currentTimeMillis());
        // The row id from insert becomes the set id; a new playlist starts with a count of 0.
        return new MusicSet((int) db().insert("playlist", null, values), name, 0);
    }

    /** The library track stored for a file, or null. */
    public Music getMusicByPath(String path) {
        // Returns the first matching row when more than one has the path.
        List<Music> list = readMusics(db().rawQuery("SELECT " + MUSIC_COLUMNS + " FROM musictbl m WHERE m.path = ?",
                new String[]{path}));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds a track to a playlist; false when it was there already. */
    public boolean addToSet(int musicId, int setId) {
        SQLiteDatabase db = db();
        // Setting 0 adds new tracks at the top; other values add at the bottom.
        boolean top = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
        // Top takes one below the smallest sort and bottom one above the largest. Example: sorts 1
        // to 5 give 0 for top and 6 for bottom; an empty playlist gives 0 or 1.
        int position = top ? queryInt("SELECT IFNULL(MIN(sort), 1) - 1 FROM music_playlist WHERE playlist_id = ?", String.valueOf(setId))
                : queryInt("SELECT IFNULL(MAX(sort), 0) + 1 FROM music_playlist WHERE playlist_id = ?", String.valueOf(setId));
        ContentValues values = new ContentValues();
        values.put("music_id", musicId);
        values.put("playlist_id", setId);
        values.put("sort", position);
        values.put("date", System.currentTimeMillis());
        // insertWithOnConflict with CONFLICT_IGNORE returns -1 when the row is ignored for a
        // conflict, which the method reports as false.
        return db.insertWithOnConflict("music_playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public void removeFromSet(int musicId, int setId) {
        db().delete("music_playlist", "music_id = ? AND playlist_id = ?",
                new String[]{String.valueOf(musicId), String.valueOf(setId)});
    }

    /**
     * Takes tracks out of a list: out of a playlist, or out of recently played (-2) and most
     * played (-11) by forgetting their plays.
     */
    public void removeMusicsFromSet(List musics, MusicSet set) {
        // Recent play and most played have no playlist rows; their membership depends on play_time
        // or play_count being above 0, so zeroing that column removes the track.
        String column = set.getId() == MusicSet.RECENT_PLAY ? "play_time" : set.getId() == MusicSet.MOST_PLAY ? "play_count" : null;
        // Other built-in sets and categories have nothing to remove from, so the call does
        // nothing.
        if (set.getId() <= 0 && column == null) return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object music : musics) {
                int id = ((Music) music).getId();
                if (column == null) {
                    removeFromSet(id, set.getId());
                } else {
                    // Only the one column is cleared: a track taken out of recent play keeps its
                    // play count and stays in most played.
                    db.execSQL("UPDATE musictbl SET " + column + " = 0 WHERE _id = ?", new Object[]{id});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void renamePlaylist(MusicSet set, String name) {
        db().execSQL("UPDATE playlist SET name = ? WHERE _id = ?", new Object[]{name, set.getId()});
    }

    /** Adds tracks to a playlist; true when at least one was not there yet. */
    public boolean addMusicsToSet(List musics, MusicSet set) {
        SQLiteDatabase db = db();
        // Reports whether any track was new. At the top position each track takes one below the
        // current smallest sort in turn, so a batch of A, B, C ends with C on top.
        boolean added = false;
        db.beginTransaction();
        try {
            for (Object music : musics) {
                // addToSet uses the same connection, so all inserts commit or roll back together.
                added |= addToSet(((Music) music).getId(), set.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /** Adds tracks to every given playlist; true when all was stored. */
    public boolean addMusicsToSets(List musics, List sets) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object set : sets) {
                for (Object music : musics) {
                    addToSet(((Music) music).getId(), ((MusicSet) set).getId());
                }
            }
            db.setTransactionSuccessful();
            // True means the transaction committed, not that any track was new; an exception rolls
            // every insert back and returns false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean addToFavorites(List musics, int setId) {
        return addMusicsToSet(musics, new MusicSet(setId));
    }

    /** Deletes a user playlist with its tracks list and artwork; the favourites stay. */
    public void deleteMusicSet(MusicSet set) {
        // Ids of 1 and below are the favourites and the built-in sets, which are never deleted.
        if (set.getId() <= 1) return;
        String[] args = {String.valueOf(set.getId())};
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("music_playlist", "playlist_id = ?", args);
            // Playlist artwork is stored with the playlist id as its type and an empty name, as
            // getMusicSets reads it.
            db.delete("album_picture", "type = ? AND name = ''", args);
            db.delete("playlist", "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSets(List sets) {
        for (Object set : sets) {
            deleteMusicSet((MusicSet) set);
        }
    }

    /** Stores the playlists' order from their positions. */
    public void saveOrder(List sets) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object o : sets) {
                MusicSet set = (MusicSet) o;
                // Each playlist's sort becomes its position, which getMusicSets uses in its
                // default order.
                db.execSQL("UPDATE playlist SET sort = ? WHERE _id = ?", new Object[]{set.getPosition(), set.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the order of a playlist's tracks as the given list has them. */
    public void updateMusicOrder(List musics, int setId) {
        // Only playlists keep a track order.
        if (setId <= 0) return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                // Positions are stored as 1 to n in list order; tracks of the playlist left out of
                // the list keep their old sort.
                db.execSQL("UPDATE music_playlist SET sort = ? WHERE playlist_id = ? AND music_id = ?",
                        new Object[]{i + 1, setId, ((Music) musics.get(i)).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateMusicSort(List musics, int setId) {
        updateMusicOrder(musics, setId);
    }

    public void updateSetMusics(List musics, int setId) {
        updateMusicOrder(musics, setId);
    }

    // ---------------------------------------------------------------- hidden, deleted

    public void hideMusics(List musics, boolean hide) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object music : musics) {
                // Hiding sets 1 over any folder hiding, and showing sets 0 even on a track hidden
                // with its folder.
                db.execSQL("UPDATE musictbl SET hidden = ? WHERE _id = ?", new Object[]{hide ? 1 : 0, ((Music) music).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setHidden(List musics, boolean hide) {
        hideMusics(musics, hide);
    }

    /** Hides (or shows again) the tracks of a folder set. */
    public void setFolderHidden(MusicSet set, boolean hide) {
        String folder = folderOf(set);
        if (folder == null) return;
        if (hide) {
            // Only tracks visible at that moment take the folder's hidden value, so tracks hidden
            // one by one keep value 1 and come back individually.
            db().execSQL("UPDATE musictbl SET hidden = 2 WHERE folder_path = ? AND hidden = 0", new Object[]{folder});
        } else {
            // Showing a folder only clears value 2, leaving tracks hidden one by one still hidden.
            db().execSQL("UPDATE musictbl SET hidden = 0 WHERE folder_path = ? AND hidden = 2", new Object[]{folder});
        }
    }

    public void hideMusicSets(List<MusicSet> sets, boolean hide) {
        for (MusicSet set : sets) {
            setFolderHidden(set, hide);
        }
    }

    public void updateMusicSetStatus(MusicSet set, boolean hidden) {
        setFolderHidden(set, hidden);
    }

    /**
     * Stores the track's status and status time, when the row still has the status expected.
     */
    public void updateMusicStatus(Music music, int expectedStatus) {
        // The status test makes the write happen only while the row's stored status still equals
        // the expected one; otherwise no row changes and nothing reports it.
        db().execSQL("UPDATE musictbl SET status = ?, status_time = ? WHERE _id = ? AND status = ?",
                new Object[]{music.getStatus(), music.getStatusTime(), music.getId(), expectedStatus});
    }

    /** Takes deleted tracks back into the library. */
    public void restoreDeletedMusics(List<Music> musics) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                // Status 1 with a status time of 0 returns each track to the visible lists, unless
                // it is hidden.
                db.execSQL("UPDATE musictbl SET status = 1, status_time = 0 WHERE _id = ?", new Object[]{music.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- track data

    public void updateLyricPath(int musicId, String path) {
        db().execSQL("UPDATE musictbl SET lyric_path = ? WHERE _id = ?", new Object[]{path, musicId});
    }

    public void updateLyricOffset(int musicId, int offset) {
        db().execSQL("UPDATE musictbl SET lyric_offset = ? WHERE _id = ?", new Object[]{offset, musicId});
    }

    /**
     * Stores the track's title, artist, album, genre and year in its library row (the file's own
     * tags are not written); an empty artist or album is stored as unknown, as the scan does.
     */
    public void updateMusicTags(Music music) {
        // The genre and year are stored as given, only artist and album fall back to the unknown
        // marker.
        db().execSQL("UPDATE musictbl SET title = ?, artist = ?, album = ?, genres = ?, year = ? WHERE _id = ?",
                new Object[]{music.getTitle(), TextUtils.isEmpty(music.getArtist()) ? UNKNOWN : music.getArtist(),
                        TextUtils.isEmpty(music.getAlbum()) ? UNKNOWN : music.getAlbum(), music.getGenre(), music.getYear(), music.getId()});
    }

    /** Counts one play of a track and makes it the latest played. */
    public void recordPlay(int musicId) {
        // Both columns change together, so one play moves the track to the top of recent play and
        // counts toward most played.
        db().execSQL("UPDATE musictbl SET play_count = play_count + 1, play_time = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    /**
     * Adds a track the app made itself (an audio clip); returns its id, or -1 when it could not
     * be stored.
     */
    public long addMusic(Music music) {
        SQLiteDatabase db = db();
        // Local ids are negative, apart from the positive media store ids the scan uses.
        int id = nextLocalId();
        ContentValues values = musicValues(music);
        values.put("_id", id);
        // Added tracks start with the genre "Unknown" and, when the track has no date, the current
        // time.
        values.put("genres", "Unknown");
        values.put("date", music.getDate() > 0 ? music.getDate() : System.currentTimeMillis());
        long row = db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // CONFLICT_IGNORE yields -1 on a conflict; the track's id is set only after a successful
        // insert.
        if (row == -1) return -1;
        music.setId(id);
        return id;
    }

    /** The id for the next track the app adds itself: below every id in use and below -100. */
    private int nextLocalId() {
        // Takes the smallest id in use but at most -100 and goes one lower. Example: ids 5 to 900
        // give -101; a smallest id of -103 gives -104.
        return Math.min(queryInt("SELECT IFNULL(MIN(_id), 0) FROM musictbl"), -100) - 1;
    }

    /**
     * Holds only the fields a scan refreshes; _id, genres, date, play data, status and hidden are
     * left out, so updating an existing row with these values keeps them.
     */
    private static ContentValues musicValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", TextUtils.isEmpty(music.getArtist()) ? UNKNOWN : music.getArtist());
        values.put("album", TextUtils.isEmpty(music.getAlbum()) ? UNKNOWN : music.getAlbum());
        values.put("album_id", music.getAlbumId());
        values.put("year", music.getYear());
        values.put("track", music.getTrackNumber());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("path", music.getPath());
        // The folder is the file's parent path, which is what folder sets and folder hiding match
        // on; a null path gives no folder.
        values.put("folder_path", music.getPath() == null ? null : new File(music.getPath()).getParent());
        return values;
    }

    // ---------------------------------------------------------------- artwork

    public void updateMusicArtwork(Music music, String path) {
        db().execSQL("UPDATE musictbl SET album_art = ? WHERE _id = ?", new Object[]{path, music.getId()});
    }

    /**
     * Stores (or with a null path removes) the artwork of a set; with applyAll every track of the
     * set takes it too.
     */
    public void updateMusicSetArtwork(MusicSet set, String path, boolean applyAll) {
        String name = artworkName(set);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Deleting first keeps at most one picture per type and name from this method, and a
            // null path then only removes it.
            db.delete("album_picture", "type = ? AND name = ?", new String[]{String.valueOf(set.getId()), name});
            if (path != null) {
                ContentValues values = new ContentValues();
                values.put("type", set.getId());
                values.put("name", name);
                values.put("path", path);
                db.insert("album_picture", null, values);
            }
            if (applyAll) {
                // Uses the set's current listing, so only tracks it shows take the picture; a null
                // path clears each track's own artwork.
                for (Music music : getMusicList(set)) {
                    updateMusicArtwork(music, path);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when the transaction code did not throw.
        set.setAlbumNetPath(path);
    }

    /** Key of a set in album_picture: artists, albums, folders and genres by name, others by id. */
    private static String artworkName(MusicSet set) {
        // Playlists and built-in lists get an empty name and are keyed by their id alone, matching
        // the lookups in getMusicSets and deleteMusicSet.
        return set.getId() == MusicSet.ARTIST || set.getId() == MusicSet.ALBUM || set.getId() == MusicSet.GENRE
                ? set.getName() : set.getId() == MusicSet.FOLDER ? folderOf(set) : "";
    }

    private String getArtworkPath(MusicSet set) {
        String name = artworkName(set);
        // A category set with no name has no artwork.
        return name == null ? null : getArtworkPath(set.getId(), name);
    }

    /** Artwork path stored for a set of the given kind and name, or null. */
    public String getArtworkPath(int type, String name) {
        if (name == null) return null;
        Cursor c = db().rawQuery("SELECT path FROM album_picture WHERE type = ? AND name = ?",
                new String[]{String.valueOf(type), name});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean isArtworkInUse(String path) {
        // Counts uses both on tracks and on sets, so a file is in use while either table still
        // points at it.
        return queryInt("SELECT (SELECT COUNT(*) FROM musictbl WHERE album_art = ?)"
                + " + (SELECT COUNT(*) FROM album_picture WHERE path = ?)", path, path) > 0;
    }

    // ---------------------------------------------------------------- scan

    /**
     * Reads the device's audio into the library with the scan settings (minimum size and
     * duration, ringtones) and, when folders are given, only from those folders. Tracks kept from
     * an earlier scan keep their playlists, play counts, lyrics and status; tracks of the scanned
     * folders no longer found leave the library. Returns the number of tracks found.
     */
    public int scanMusic(List<String> folders, ScanListener listener) {
        // Null means the media store gave no cursor or threw; an empty list means it answered with
        // nothing that passed.
        List<Music> found = queryMediaStore(folders);
        if (found == null) {
            // No media store answered: the audio files are read from the folders themselves.
            found = new ArrayList<>();
            // With no folders given, the walk starts from the external storage root.
            List<String> roots = folders == null || folders.isEmpty()
                    ? java.util.Collections.singletonList(Environment.getExternalStorageDirectory().getAbsolutePath()) : folders;
            for (String root : roots) {
                walkFolder(new File(root), found);
            }
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Map<String, Integer> byPath = new HashMap<>();
            Set<Integer> oldIds = new HashSet<>();
            Set<String> hiddenFolders = new HashSet<>();
            // Reads every row, deleted and hidden ones too, so any of them can be matched by path
            // or id and kept.
            Cursor c = db.rawQuery("SELECT _id, path, folder_path, hidden FROM musictbl", null);
            try {
                while (c.moveToNext()) {
                    oldIds.add(c.getInt(0));
                    byPath.put(c.getString(1), c.getInt(0));
                    // A folder counts as hidden when any of its rows has hidden = 2, so new files
                    // found there are hidden too.
                    if (c.getInt(3) == 2) hiddenFolders.add(c.getString(2));
                }
            } finally {
                c.close();
            }
            // Local ids for walked files start below every id in use and go down by one per new
            // track.
            int localId = nextLocalId();
            Set<Integer> kept = new HashSet<>();
            int count = 0;
            for (Music music : found) {
                ContentValues values = musicValues(music);
                Integer id = byPath.get(music.getPath());
                // When no row has the path, a positive media store id already in the table matches
                // the file again under its new path, keeping its plays and playlist links.
                if (id == null && music.getId() > 0 && oldIds.contains(music.getId())) {
                    id = music.getId();
                }
                if (id != null) {
                    // An update writes only the scanned fields, so play count, lyrics, status and
                    // hidden state stay.
                    db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(id)});
                } else {
                    // New media store tracks keep their store id; walked files, whose id is 0,
                    // take the next local id.
                    id = music.getId() > 0 ? music.getId() : localId--;
                    values.put("_id", id);
                    values.put("genres", "Unknown");
                    values.put("date", music.getDate() > 0 ? music.getDate() : System.currentTimeMillis());
                    // a track in a hidden folder is hidden with it
                    if (hiddenFolders.contains(values.getAsString("folder_path"))) {
                        values.put("hidden", 2);
                    }
                    // CONFLICT_REPLACE overwrites a row that already holds the same id.
                    db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                kept.add(id);
                count++;
                if (listener != null) listener.onScanProgress(count, music.getPath());
            }
            // Paths outside the scanned folders are kept; with no folders given every path counts
            // as inside, so rows not found anywhere are removed.
            for (Map.Entry<String, Integer> old : byPath.entrySet()) {
                // a scan of chosen folders only looks there: tracks elsewhere stay as they are
                if (!inFolders(old.getKey(), folders)) kept.add(old.getValue());
            }
            for (Integer id : oldIds) {
                if (!kept.contains(id)) {
                    String[] args = {String.valueOf(id)};
                    // Playlist links go first so no playlist row points at a removed track.
                    db.delete("music_playlist", "music_id = ?", args);
                    db.delete("musictbl", "_id = ?", args);
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
            // In the finally, so the genre update starts whether the scan committed or not.
            GenresUpdateService.start(context);
        }
    }

    /** The media store's audio that passes the scan settings; null when no media store answers. */
    private List<Music> queryMediaStore(List<String> folders) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c;
        try {
            // A null projection asks for every column; columns missing on a device give an index
            // of -1 below and a default value.
            c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (c == null) return null;
        List<Music> list = new ArrayList<>();
        try {
            int idColumn = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataColumn = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumIdColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int durationColumn = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeColumn = c.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int dateColumn = c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int yearColumn = c.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int trackColumn = c.getColumnIndex(MediaStore.Audio.Media.TRACK);
            int ringtoneColumn = c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
            int notificationColumn = c.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
            int alarmColumn = c.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
            while (c.moveToNext()) {
                String path = dataColumn < 0 ? null : c.getString(dataColumn);
                // the media store may still list a file deleted since
                if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
                Music music = new Music(c.getInt(idColumn));
                music.setPath(path);
                music.setTitle(titleColumn < 0 ? null : c.getString(titleColumn));
                if (TextUtils.isEmpty(music.getTitle())) music.setTitle(MusicPathUtil.getDisplayName(path));
                music.setArtist(artistColumn < 0 ? null : c.getString(artistColumn));
                music.setAlbum(albumColumn < 0 ? null : c.getString(albumColumn));
                music.setAlbumId(albumIdColumn < 0 ? 0 : c.getLong(albumIdColumn));
                music.setDuration(durationColumn < 0 ? 0 : c.getInt(durationColumn));
                music.setSize(sizeColumn < 0 ? new File(path).length() : c.getLong(sizeColumn));
                // DATE_ADDED is in seconds; the library stores milliseconds.
                music.setDate(dateColumn < 0 ? 0 : c.getLong(dateColumn) * 1000);
                music.setYear(yearColumn < 0 ? 0 : c.getInt(yearColumn));
                // MediaStore keeps the disc number in the thousands
                music.setTrackNumber(trackColumn < 0 ? 0 : c.getInt(trackColumn) % 1000);
                boolean ringtone = (ringtoneColumn >= 0 && c.getInt(ringtoneColumn) != 0)
                        || (notificationColumn >= 0 && c.getInt(notificationColumn) != 0)
                        || (alarmColumn >= 0 && c.getInt(alarmColumn) != 0);
                // The duration rule is applied only when the store has a duration column, so a
                // missing column does not filter every track out.
                if (accept(music, ringtone, durationColumn >= 0, folders)) {
                    list.add(music);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Whether a track passes the scan settings and lies in one of the folders, if any. */
    private static boolean accept(Music music, boolean ringtone, boolean durationKnown, List<String> folders) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Size and duration limits apply only when their settings are on; a track below the limit
        // is dropped.
        if (preferences.isIgnore50K() && music.getSize() < preferences.getExcludeMusicSize()) return false;
        if (preferences.isIgnore60Seconds() && durationKnown && music.getDuration() < preferences.getExcludeMusicDuration()) return false;
        if (preferences.isIgnoreRingtone() && ringtone) return false;
        return inFolders(music.getPath(), folders);
    }

    /** Whether a path lies in one of the folders; any path does when no folder is given. */
    private static boolean inFolders(String path, List<String> folders) {
        if (folders == null || folders.isEmpty()) return true;
        for (String folder : folders) {
            // The trailing separator stops "/sdcard/Music" from matching "/sdcard/Music2/a.mp3". A
            // null path is inside no folder when folders are given.
            String prefix = folder.endsWith("/") ? folder : folder + "/";
            if (path != null && path.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Collects the audio files under a folder, skipping hidden folders. */
    private static void walkFolder(File folder, List<Music> found) {
        // listFiles gives null for a path that is not a readable folder, which ends that branch.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Hidden files and folders are skipped, along with everything under them.
            if (file.isHidden()) continue;
            if (file.isDirectory()) {
                walkFolder(file, found);
            } else if (isAudioFile(file.getName())) {
                Music music = readFile(file);
                // Walked files have no ringtone flag, and a duration of 0 means unknown, so such a
                // file is not dropped by the duration rule.
                if (accept(music, false, music.getDuration() > 0, null)) {
                    found.add(music);
                }
            }
        }
    }

    private static boolean isAudioFile(String name) {
        // Locale.ROOT keeps lowercasing independent of the device language, so the suffix test is
        // the same everywhere.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    /** A track from a file's own tags; the file name stands in for a missing title. */
    private static Music readFile(File file) {
        // Id 0 marks a file outside the media store; scanMusic gives such tracks a local id unless
        // their path is already in the table.
        Music music = new Music(0);
        music.setPath(file.getAbsolutePath());
        music.setSize(file.length());
        // The file's modification time, in milliseconds, serves as its added date.
        music.setDate(file.lastModified());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            music.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            music.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            music.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A duration or year that is not a plain number throws NumberFormatException, caught
            // below, leaving the fields read up to that point.
            if (duration != null) music.setDuration(Integer.parseInt(duration));
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (year != null) music.setYear(Integer.parseInt(year));
        } catch (RuntimeException e) {
            // unreadable tags: the file name stands in
        } finally {
            try {
                // release sits in its own try so a failure there does not hide the track already
                // read.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(music.getTitle())) music.setTitle(MusicPathUtil.getDisplayName(file.getAbsolutePath()));
        return music;
    }
}
