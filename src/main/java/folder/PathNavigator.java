package folder;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import browser.FolderItem;

/**
 * Walks the folders of the device's storage for a folder picker, from the storage root down and
 * back up, listing each folder through a FolderFactory, and keeps the list's scroll position of
 * each level left behind.
 */
public class PathNavigator {

    /** Asked before a folder is entered; true keeps the navigator where it is. */
    public interface EnterInterceptor {
        boolean onEnter(FolderItem parent, FolderItem folder);
    }

    private final FolderFactory factory;
    /**
     * One {first visible position, top offset in pixels} per level left, newest first. saveScroll
     * pushes. restoreScroll and a refused enter each pop one, so every save must be matched by one
     * of them.
     */
    private final Deque<int[]> scrollPositions = new ArrayDeque<>();
    private FolderNavigationListener listener;
    private FolderNavigationListener selectionListener;
    private EnterInterceptor enterInterceptor;
    private FolderItem current;

    public PathNavigator(FolderFactory factory) {
        this.factory = factory;
    }

    public void setListener(FolderNavigationListener listener) {
        this.listener = listener;
    }

    /** Told to read its row data again each time the rows are listed anew. */
    public void setSelectionListener(FolderNavigationListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setEnterInterceptor(EnterInterceptor enterInterceptor) {
        this.enterInterceptor = enterInterceptor;
    }

    /** Shows the storage root. */
    public void start() {
        File storage = Environment.getExternalStorageDirectory();
        FolderItem root = new FolderItem(null);
        root.setName(storage.getName());
        root.setPath(storage.getAbsolutePath());
        load(root);
        show(root, false);
    }

    public FolderItem getCurrentFolder() {
        return current;
    }

    /**
     * Enters folder, unless the interceptor keeps the navigator where it is; then the scroll
     * position saved for leaving is dropped. Returns whether the folder was entered.
     */
    public boolean navigateTo(FolderItem folder, boolean restoreScroll) {
        // Children are loaded before the interceptor is asked, so it already sees the folder's
        // rows.
        load(folder);
        // Going back (restoreScroll) is never intercepted. A refused enter drops the save made
        // just before it, so the stack stays in step.
        if (!restoreScroll && enterInterceptor != null && enterInterceptor.onEnter(current, folder)) {
            scrollPositions.pollFirst();
            return false;
        }
        show(folder, restoreScroll);
        return true;
    }

    /** Goes up one folder; false at the root. */
    public boolean goBack() {
        // current is null until start() has run.
        if (current == null || current.isRoot()) {
            return false;
        }
        FolderItem parent = current.getParent();
        // The parent is listed again, so changes made since it was left show up.
        load(parent);
        show(parent, true);
        return true;
    }

    /** Remembers where the list stands before a folder is entered. */
    public void saveScroll(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        // Before the first layout, or on an empty list, position can be -1 and the view null. The
        // offset is then 0, and restoreScroll skips the entry.
        scrollPositions.push(new int[]{position, view == null ? 0 : view.getTop()});
    }

    /** Puts the list back where it stood when this level was left. */
    public void restoreScroll(LinearLayoutManager layoutManager) {
        int[] saved = scrollPositions.pollFirst();
        // An empty stack gives null, so nothing moves.
        if (saved != null && saved[0] >= 0) {
            layoutManager.scrollToPositionWithOffset(saved[0], saved[1]);
        }
    }

    public void release() {
        listener = null;
        selectionListener = null;
        enterInterceptor = null;
        // The navigator still works after this, but nobody is told of moves.
        scrollPositions.clear();
    }

    private void load(FolderItem folder) {
        folder.setChildren(factory.loadChildren(folder));
    }

    /**
     * current is set before the listeners run, so getCurrentFolder already returns the new folder
     * inside their callbacks.
     */
    private void show(FolderItem folder, boolean restoreScroll) {
        current = folder;
        if (listener != null) {
            listener.onFolderChanged(folder, restoreScroll);
        }
        if (selectionListener != null) {
            selectionListener.refreshList();
        }
    }
}
