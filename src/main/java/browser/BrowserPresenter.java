package browser;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import app.image.ImageOptions;
import executor.BackgroundExecutor;
import util.MusicPathUtil;

/**
 * Drives a folder picker: the root lists the storage volumes, any other folder is listed off
 * the main thread through the item factory (folders first, then by name) and handed to the view
 * on the main thread. Back climbs to the parent folder; the scroll saved before opening a
 * folder is given back when climbing to it again.
 */
public class BrowserPresenter {
    private final ItemFactory factory;
    /**
     * One entry per saveScroll call, taken back last-in first-out when climbing.
     */
    private final Deque<int[]> scrollStack = new ArrayDeque<>();
    private Activity activity;
    private BrowserView view;
    private FolderItem current;

    public BrowserPresenter(ItemFactory factory) {
        this.factory = factory;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setView(BrowserView view) {
        this.view = view;
    }

    public FolderItem getCurrentFolder() {
        return current;
    }

    public void loadRoot() {
        // The root has neither parent nor path; its rows are the volumes.
        FolderItem root = new FolderItem(null);
        List<FileItem> volumes = new ArrayList<>();
        for (String path : getVolumePaths(activity)) {
            FolderItem item = new FolderItem(root);
            item.setName(new File(path).getName());
            item.setPath(path);
            item.setIcon(ImageOptions.getFolderCover(MusicPathUtil.getPathType(path)));
            volumes.add(item);
        }
        root.setChildren(volumes);
        show(root, false);
    }

    public void openFolder(FolderItem folder, boolean restoreScroll) {
        // The root has no path to list, so its volume rows are shown as they are.
        if (folder.isRoot()) {
            show(folder, restoreScroll);
            return;
        }
        BackgroundExecutor.execute(() -> {
            // Listing runs off the main thread; the children are set on the main thread, just
            // before showing.
            List<FileItem> children = listFolder(folder);
            // Read once, since release may clear the field while the listing runs.
            Activity host = activity;
            if (host != null) {
                host.runOnUiThread(() -> {
                    folder.setChildren(children);
                    // show checks the view again, as release may have run meanwhile.
                    show(folder, restoreScroll);
                });
            }
        });
    }

    /** False at the root, where there is nowhere to climb. */
    public boolean back() {
        if (current == null || current.isRoot()) {
            return false;
        }
        // true, so the view applies the scroll saved before this folder was left.
        openFolder(current.getParent(), true);
        return true;
    }

    public void saveScroll(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View child = layoutManager.findViewByPosition(position);
        // The position is -1 when nothing is visible, clamped to 0; the child's top keeps a partly
        // scrolled row.
        scrollStack.push(new int[]{Math.max(position, 0), child == null ? 0 : child.getTop()});
    }

    public void restoreScroll(LinearLayoutManager layoutManager) {
        // Null on an empty stack, and then the scroll is left as it is.
        int[] state = scrollStack.poll();
        if (state != null) {
            layoutManager.scrollToPositionWithOffset(state[0], state[1]);
        }
    }

    /** Listings still running are not shown any more. */
    public void release() {
        activity = null;
        view = null;
    }

    private void show(FolderItem folder, boolean restoreScroll) {
        if (view != null) {
            // current changes only when a view shows the folder.
            current = folder;
            view.onFolderLoaded(folder, restoreScroll);
        }
    }

    private List<FileItem> listFolder(FolderItem folder) {
        List<FileItem> items = new ArrayList<>();
        // Null when the path is no readable folder, which gives an empty listing.
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                FileItem item = factory.createItem(folder, file);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        // Folders come before files, then names ignoring case.
        Collections.sort(items, (a, b) -> a.isFolder() != b.isFolder() ? (a.isFolder() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        return items;
    }

    /** The roots of the storage volumes the app can see: the primary one first. */
    private static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs returns the app folder on each volume, with null for unavailable
        // ones.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getAbsolutePath();
                // Cut at the app folder: /storage/sdcard1/Android/data/app/files gives
                // /storage/sdcard1.
                int end = path.indexOf("/Android/data/");
                String volume = end > 0 ? path.substring(0, end) : path;
                // The primary volume shows up here again and is skipped.
                if (!paths.contains(volume)) {
                    paths.add(volume);
                }
            }
        }
        return paths;
    }
}
