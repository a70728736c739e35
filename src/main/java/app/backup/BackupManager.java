/*
 * Saves playlists to timestamped JSON files in an app backup folder, lists those files, and
 * restores playlists from them. backup, loadBackups and restore each do their file and library
 * work on BackgroundExecutor. Each then posts its result to the main thread as a toast or a
 * callback. read is the shared parser for loading and restoring. Each playlist written also stores
 * its id, which restore uses to recognise the favourites.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;

import com.eliferun.music.R;
import com.lb.library.StreamUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioController;
import data.MusicManager;
import executor.BackgroundExecutor;
import util.AppContext;
import util.MainThread;
import util.ToastUtil;
import v5.PlaylistBackup;

/**
 * Backs the playlists up to files and brings them back. A backup file holds, as JSON, the time it
 * was made and every playlist (the favourites too) with the paths of its tracks:
 * {"time":..., "playlists":[{"name":..., "musics":[path, ...]}, ...]}.
 */
public class BackupManager {
    private static final BackupManager INSTANCE = new BackupManager();

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the external app files folder, or an internal one when external storage returns null,
     * and creates the folder if it is absent.
     */
    private static File getBackupDir() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir("backup");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "backup");
        }
        dir.mkdirs();
        return dir;
    }

    /** Writes a new backup of all playlists in the background and says how it went. */
    public void backup() {
        BackgroundExecutor.execute(() -> {
            boolean saved = false;
            try {
                JSONArray playlists = new JSONArray();
                // Each playlist object also gets an "id", which restore compares against the
                // favourites id.
                for (MusicSet set : MusicManager.getInstance().getMusicSets(true)) {
                    JSONArray musics = new JSONArray();
                    for (Music music : MusicManager.getInstance().getMusicList(set)) {
                        musics.put(music.getPath());
                    }
                    playlists.put(new JSONObject().put("id", set.getId()).put("name", set.getName()).put("musics", musics));
                }
                long time = System.currentTimeMillis();
                JSONObject root = new JSONObject().put("time", time).put("playlists", playlists);
                // The name and the "time" field come from one timestamp, so sorting by file name
                // orders backups by time whenever the timestamps have equal digit counts.
                File file = new File(getBackupDir(), "playlist_" + time + ".json");
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(root.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Set only after the write finishes; any JSON or I/O exception shows the failure
                // toast instead.
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean succeed = saved;
            MainThread.getInstance().post(() -> ToastUtil.show(AppContext.getInstance().getContext(),
                    succeed ? R.string.succeed : R.string.failed));
        });
    }

    /** Reads the backups, newest first, in the background and hands them to the callback. */
    public void loadBackups(Callback callback) {
        BackgroundExecutor.execute(() -> {
            List<PlaylistBackup> backups = new ArrayList<>();
            // listFiles returns null when the folder cannot be read, and the list then stays
            // empty.
            File[] files = getBackupDir().listFiles();
            if (files != null) {
                // Compares b to a, so names sort in descending order and the newest backup comes
                // first.
                Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
                for (File file : files) {
                    try {
                        JSONObject root = read(file);
                        JSONArray playlists = root.getJSONArray("playlists");
                        int songCount = 0;
                        for (int i = 0; i < playlists.length(); i++) {
                            // The song count is the sum of the track paths over all playlists,
                            // e.g. lists of 3 and 5 paths give 8.
                            songCount += playlists.getJSONObject(i).getJSONArray("musics").length();
                        }
                        // A file name without a dot makes lastIndexOf return -1 and substring
                        // throw, so that file is skipped like any unreadable one.
                        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
                        backups.add(new PlaylistBackup(file.getAbsolutePath(), name, root.getLong("time"),
                                playlists.length(), songCount));
                    } catch (Exception e) {
                        // not a backup file
                    }
                }
            }
            // Runs even when no backup was found, giving the callback an empty list.
            MainThread.getInstance().post(() -> callback.onLoaded(backups));
        });
    }

    /**
     * Brings the playlists of a backup back: a playlist missing by name is made again (the
     * favourites are the playlist with id 1), and each takes the tracks of the backup still in the
     * library.
     */
    public void restore(Activity activity, PlaylistBackup backup) {
        BackgroundExecutor.execute(() -> {
            boolean restored = false;
            try {
                JSONArray playlists = read(new File(backup.getPath())).getJSONArray("playlists");
                MusicManager manager = MusicManager.getInstance();
                for (int i = 0; i < playlists.length(); i++) {
                    JSONObject playlist = playlists.getJSONObject(i);
                    // optInt gives 0 for a missing id, so a playlist without one is handed to
                    // createPlaylist by its name.
                    MusicSet set = playlist.optInt("id") == MusicSet.FAVORITE ? new MusicSet(MusicSet.FAVORITE)
                            : manager.createPlaylist(playlist.getString("name"));
                    JSONArray paths = playlist.getJSONArray("musics");
                    List<Music> musics = new ArrayList<>();
                    for (int j = 0; j < paths.length(); j++) {
                        // Paths no longer found in the library are dropped, so a playlist may
                        // receive fewer tracks than the backup holds, or none.
                        Music music = manager.getMusicByPath(paths.getString(j));
                        if (music != null) musics.add(music);
                    }
                    manager.addMusicsToSet(musics, set);
                }
                // Reached only after every playlist is processed. An exception partway keeps the
                // playlists already added but reports failure.
                restored = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean succeed = restored;
            MainThread.getInstance().post(() -> {
                ToastUtil.show(activity, succeed ? R.string.succeed : R.string.failed);
                if (succeed) {
                    // The player is told that its playlists changed only after a successful
                    // restore.
                    AudioController.getInstance().notifyPlayListChanged();
                }
            });
        });
    }

    /**
     * Reads the whole file into one string and parses it; a file that is not JSON throws.
     */
    private static JSONObject read(File file) throws IOException, org.json.JSONException {
        return new JSONObject(StreamUtil.readString(new FileInputStream(file), null));
    }

    /** Receives the backups on the main thread. */
    public interface Callback {
        /**
         * Receives the list of PlaylistBackup objects, typed as Object.
         */
        void onLoaded(Object backups);
    }
}
