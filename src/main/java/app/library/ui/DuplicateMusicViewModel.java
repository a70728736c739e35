/*
 * Finds tracks whose files have identical content by hashing each library track with MD5 on a
 * background executor, and keeps the user's selection among the duplicates. startScan cancels any
 * scan in progress, posts a loading state and runs a DuplicateScanTask bound to a fresh
 * CancelToken. That task posts per-track progress, then the list of groups that have more than one
 * track. The selection is one LinkedHashSet that is changed in place and re-set on
 * selectionLiveData. allSelected records whether it equals every group minus its first entry. The
 * selection methods use setValue, so LiveData requires them on the main thread.
 */
package app.library.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import duplicate.DuplicateGroup;

import util.AppConfig;
import util.BuildUtil;
import util.AppContext;
import util.CancelToken;
import util.HexUtil;
import util.IoUtil;
import util.MainThread;

import data.MusicManager;

import executor.BackgroundExecutor;

public class DuplicateMusicViewModel extends ViewModel {
    /**
     * Holds the selected Music set. The same set instance is normally mutated and set again rather
     * than replaced.
     */
    private final MutableLiveData selectionLiveData;
    private final MutableLiveData stateLiveData;
    /**
     * Token of the scan in progress. It is non-null while scanning and is cleared on the main
     * thread only by the scan that owns it.
     */
    private CancelToken scanTask;
    private boolean allSelected;

    /**
     * During a scan, loading is true, currentMusic is the track being hashed, progress counts
     * tracks already started, and groups is null. The final state has loading false and the groups
     * list.
     */
    public static final class DuplicateState {
        public final Music currentMusic;
        public final List groups;
        public final boolean loading;
        public final int progress;
        public final int total;

        DuplicateState(boolean loading, Music music, int progress, int total, List list) {
            this.loading = loading;
            this.currentMusic = music;
            this.progress = progress;
            this.total = total;
            this.groups = list;
        }
    }

    private final class DuplicateScanTask implements Runnable {
        private final CancelToken controller;

        private DuplicateScanTask(CancelToken cancelToken) {
            this.controller = cancelToken;
        }

        /**
         * From Android Q a media store track is read through MediaStore by id, otherwise by file
         * path. Any failure gives null, and the track is then left out of grouping.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream inputStream = null;
            try {
                if (BuildUtil.isAndroidQ() && music.isFromMediaStore()) {
                    inputStream = contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                } else {
                    inputStream = new FileInputStream(music.getPath());
                }
                // The file is read to its end in 8192-byte chunks, so hashing time grows with file
                // size. The hex digest is used as the grouping key.
                byte[] buffer = new byte[8192];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    messageDigest.update(buffer, 0, read);
                }
                return HexUtil.toHex(messageDigest.digest());
            } catch (Exception e) {
                AppConfig.logError("MD5Util", e);
                return null;
            } finally {
                IoUtil.close(inputStream);
            }
        }

        @Override // java.lang.Runnable
        public void run() {
            List allMusic = MusicManager.getInstance().getMusicList(-1);
            ArrayList arrayList = new ArrayList();
            int size = allMusic.size();
            ContentResolver contentResolver = AppContext.getInstance().getApplication().getContentResolver();
            if (size > 0) {
                // Maps each digest to the group of its first track. Only groups that gain a second
                // track are copied into arrayList, so single tracks never reach the result.
                // Example: digests X, Y, X for tracks t1, t2, t3 give the result [[t1, t3]].
                HashMap map = new HashMap();
                int index = 0;
                Iterator it = allMusic.iterator();
                while (it.hasNext()) {
                    Music music = (Music) it.next();
                    // Cancellation is checked before each track, so a cancelled scan stops after
                    // the file it is hashing.
                    if (this.controller.isCancelled()) {
                        break;
                    }
                    // Progress is posted before hashing. For 10 tracks the posts run from 0/10 up
                    // to 9/10.
                    DuplicateMusicViewModel.this.stateLiveData.postValue(new DuplicateState(true, music, index, size, null));
                    index++;
                    String md5 = computeMd5(contentResolver, music);
                    if (AppConfig.DEBUG) {
                        Log.e("TAG", "process fileMD5:" + md5);
                    }
                    if (md5 != null) {
                        DuplicateGroup duplicateGroup = (DuplicateGroup) map.get(md5);
                        if (duplicateGroup != null) {
                            if (AppConfig.DEBUG) {
                                Log.e("TAG", "process :" + duplicateGroup.getFirst().getTitle());
                            }
                            // The contains check keeps a group from being added again when a third
                            // or later copy turns up.
                            if (!arrayList.contains(duplicateGroup)) {
                                arrayList.add(duplicateGroup);
                            }
                            duplicateGroup.add(music);
                        } else {
                            map.put(md5, new DuplicateGroup(music));
                        }
                    }
                }
            }
            // Groups are sorted before publishing. The entry that ends up first is the one
            // selectAllButFirst leaves unselected.
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                ((DuplicateGroup) it2.next()).sort();
            }
            // A cancelled scan posts no result, so it cannot overwrite the loading state of the
            // scan that replaced it.
            if (this.controller.isCancelled()) {
                return;
            }
            DuplicateMusicViewModel.this.stateLiveData.postValue(new DuplicateState(false, null, 0, size, arrayList));
            MainThread.get().post(() -> {
                // The identity check keeps an older scan that finishes late from clearing the
                // token of a newer one.
                if (DuplicateMusicViewModel.this.scanTask == controller) {
                    DuplicateMusicViewModel.this.scanTask = null;
                }
            });
        }
    }

    public DuplicateMusicViewModel() {
        // The initial state is loading, so observers show progress before the first scan posts
        // anything.
        DuplicateState duplicateState = new DuplicateState(true, null, 0, 0, null);
        this.stateLiveData = new MutableLiveData(duplicateState);
        this.selectionLiveData = new MutableLiveData(new LinkedHashSet());
    }

    // True only when every group has its first entry unselected and all others selected.
    private boolean checkAllSelected(Set set) {
        DuplicateState duplicateState = (DuplicateState) this.stateLiveData.getValue();
        // Returns false while loading, when there are no groups, and for an empty selection.
        // Example: for groups [[a, b, c]], the selection {b, c} gives true, while {b} or {a, b, c}
        // gives false.
        if (duplicateState != null && !duplicateState.loading && duplicateState.groups != null && !duplicateState.groups.isEmpty()) {
            if (set.isEmpty()) {
                return false;
            }
            boolean matches = true;
            Iterator it = duplicateState.groups.iterator();
            while (it.hasNext()) {
                DuplicateGroup duplicateGroup = (DuplicateGroup) it.next();
                int count = duplicateGroup.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Music music = duplicateGroup.get(i);
                        if (i == 0 ? set.contains(music) : !set.contains(music)) {
                            matches = false;
                            break;
                        }
                    }
                }
            }
            return matches;
        }
        return false;
    }

    public LiveData<DuplicateState> getResult() {
        return this.stateLiveData;
    }

    public LiveData<Set<Music>> getSelection() {
        return this.selectionLiveData;
    }

    public boolean isScanning() {
        return this.scanTask != null;
    }

    public boolean isSelected(Music music) {
        Set set = (Set) this.selectionLiveData.getValue();
        if (set == null) {
            return false;
        }
        return set.contains(music);
    }

    public boolean isAllSelected() {
        return this.allSelected;
    }

    // Clears the selection and rebuilds the groups from the music still in the library.
    public void selectDuplicates() {
        Set set = (Set) this.selectionLiveData.getValue();
        if (set == null) {
            set = new LinkedHashSet();
        }
        set.clear();
        this.allSelected = false;
        this.selectionLiveData.setValue(set);
        DuplicateState duplicateState = (DuplicateState) this.stateLiveData.getValue();
        // Pruning runs in the background against the current library. A group keeps its tag only
        // if at least two of its tracks remain, otherwise it is dropped. The posted state has
        // total 0.
        if (duplicateState != null && !duplicateState.loading && duplicateState.groups != null && !duplicateState.groups.isEmpty()) {
            final List list = duplicateState.groups;
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    List allMusic = MusicManager.getInstance().getMusicList(-1);
                    List remainingGroups = new ArrayList();
                    for (Object obj : list) {
                        DuplicateGroup duplicateGroup = (DuplicateGroup) obj;
                        List existing = new ArrayList();
                        for (int i = 0; i < duplicateGroup.size(); i++) {
                            Music music = duplicateGroup.get(i);
                            // Membership relies on Music.equals, since the groups and the fresh
                            // library list hold separate lists.
                            if (allMusic.contains(music)) {
                                existing.add(music);
                            }
                        }
                        if (existing.size() > 1) {
                            DuplicateGroup filteredGroup = new DuplicateGroup((Music) existing.get(0));
                            filteredGroup.setTag(duplicateGroup.getTag());
                            filteredGroup.setMusicList(existing);
                            remainingGroups.add(filteredGroup);
                        }
                    }
                    DuplicateMusicViewModel.this.stateLiveData.postValue(new DuplicateState(false, null, 0, 0, remainingGroups));
                }
            });
        }
    }

    public void setSelected(Music music, boolean selected) {
        Set set = (Set) this.selectionLiveData.getValue();
        if (set == null) {
            set = new LinkedHashSet();
        }
        if (selected) {
            set.add(music);
        } else {
            set.remove(music);
        }
        // The flag is recomputed after every change, so picking all-but-first by hand also sets
        // it.
        this.allSelected = checkAllSelected(set);
        this.selectionLiveData.setValue(set);
    }

    public void startScan() {
        CancelToken cancelToken = this.scanTask;
        if (cancelToken != null) {
            cancelToken.cancel();
        }
        // postValue is used here while the scan task also posts, so observers see this loading
        // state before the new task's progress.
        this.stateLiveData.postValue(new DuplicateState(true, null, 0, 0, null));
        // The new token replaces the old one before the task starts, so the old task's identity
        // check at its end fails.
        this.scanTask = new CancelToken();
        BackgroundExecutor.getExecutor().execute(new DuplicateScanTask(this.scanTask));
    }

    /**
     * Acts as a toggle. When allSelected is set, the selection is cleared. Otherwise every entry
     * except the first of each group is selected, so [[a, b], [c, d, e]] gives {b, d, e}. While
     * loading or with no groups, nothing changes.
     */
    public void selectAllButFirst() {
        Set set = (Set) this.selectionLiveData.getValue();
        if (set == null) {
            set = new LinkedHashSet();
        }
        if (isAllSelected()) {
            set.clear();
            this.allSelected = false;
            this.selectionLiveData.setValue(set);
            return;
        }
        DuplicateState duplicateState = (DuplicateState) this.stateLiveData.getValue();
        if (duplicateState == null || duplicateState.loading || duplicateState.groups == null || duplicateState.groups.isEmpty()) {
            return;
        }
        set.clear();
        Iterator it = duplicateState.groups.iterator();
        while (it.hasNext()) {
            DuplicateGroup duplicateGroup = (DuplicateGroup) it.next();
            int count = duplicateGroup.size();
            if (count > 1) {
                for (int i = 1; i < count; i++) {
                    set.add(duplicateGroup.get(i));
                }
            }
        }
        this.allSelected = true;
        this.selectionLiveData.setValue(set);
    }

    @Override // androidx.lifecycle.ViewModel
    protected void onCleared() {
        // Cancelling lets a running scan stop at its next per-track check.
        CancelToken cancelToken = this.scanTask;
        if (cancelToken != null) {
            cancelToken.cancel();
        }
        super.onCleared();
    }

}
