package app.audio;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.core.MusicPreferences;

/**
 * Keeps the songs of the play queue between starts, as their ids in queue order. The library
 * reads them back as the queue set (-9) through getSavedQueue.
 */
public class PlayQueueStore {
    private static final String KEY = "preference_play_queue";

    public void save(List musicList) {
        StringBuilder builder = new StringBuilder();
        for (Object music : musicList) {
            // The ids are joined with commas in queue order, for example "12,5,40".
            if (builder.length() > 0) builder.append(',');
            builder.append(((Music) music).getId());
        }
        MusicPreferences.getInstance().putString(KEY, builder.toString());
    }

    /**
     * The saved queue as bare Music objects holding only their ids, in queue order.
     */
    public static ArrayList<Music> getSavedQueue() {
        ArrayList<Music> list = new ArrayList<>();
        // A missing or empty value gives an empty queue.
        String ids = MusicPreferences.getInstance().getString(KEY, null);
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                // Each part must be an integer id, or parseInt throws NumberFormatException.
                list.add(new Music(Integer.parseInt(id)));
            }
        }
        return list;
    }
}
