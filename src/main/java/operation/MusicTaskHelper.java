package operation;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.OperationCallback;
import task.OperationItem;
import task.TaskManager;
import util.AppContext;

/**
 * File operations on tracks, run through TaskManager.
 */
public class MusicTaskHelper {

    /**
     * Deletes the files of the tracks; the library rows are left to the callback.
     */
    public static void deleteMusics(List<Music> musics, OperationCallback callback,
                                    TaskManager.ResultListener listener) {
        // One operation item per track, in the order of the list.
        List<OperationItem> items = new ArrayList<>();
        for (Music music : musics) {
            items.add(new OperationItem(new MusicListItem(music)));
        }
        // An item succeeds only when its track has a path and that file was deleted. A null path
        // fails the item without touching the disk.
        TaskManager.execute(AppContext.get().getContext(), items, (context, item) -> {
            String path = ((MusicListItem) item.getData()).getMusic().getPath();
            return path != null && new File(path).delete();
        }, callback, listener);
    }
}
