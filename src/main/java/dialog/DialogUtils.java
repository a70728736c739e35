package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs the app shows (message, list and loading dialogs) so they can be closed from
 * anywhere: the newest one, all of one activity, the one of a builder, or all. Main thread only.
 */
public abstract class DialogUtils {

    private static class Entry {
        final Context owner;
        final Object key;
        final Dialog dialog;

        Entry(Context owner, Object key, Dialog dialog) {
            this.owner = owner;
            this.key = key;
            this.dialog = dialog;
        }
    }

    /**
     * Oldest first; the newest dialog is always the last entry.
     */
    private static final List<Entry> entries = new ArrayList<>();

    /**
     * Registers a dialog that has just been shown. key identifies it for dismiss(activity, key),
     * for example the builder it was made from.
     */
    public static void add(Context owner, Object key, Dialog dialog) {
        prune();
        entries.add(new Entry(owner, key, dialog));
    }

    /**
     * Forgets dialogs that were closed some other way (a button, back, a touch outside).
     */
    private static void prune() {
        // Walks backwards so that removing an entry does not shift the ones not yet checked.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (!entries.get(i).dialog.isShowing()) {
                entries.remove(i);
            }
        }
    }

    /**
     * Closes the newest dialog that is still showing.
     */
    public static void dismiss() {
        prune();
        if (!entries.isEmpty()) {
            entries.remove(entries.size() - 1).dialog.dismiss();
        }
    }

    /**
     * These three names all close the newest dialog, whatever kind it is.
     */
    public static void dismissDialog() {
        dismiss();
    }

    public static void dismissProgress() {
        dismiss();
    }

    public static void dismissWaiting() {
        dismiss();
    }

    public static void dismissAll() {
        prune();
        // Closes newest first.
        while (!entries.isEmpty()) {
            entries.remove(entries.size() - 1).dialog.dismiss();
        }
    }

    /**
     * Closes every dialog the activity shows, for example when it is destroyed.
     */
    public static void dismiss(Activity activity) {
        prune();
        for (int i = entries.size() - 1; i >= 0; i--) {
            // The owner is matched by identity.
            if (entries.get(i).owner == activity) {
                entries.remove(i).dialog.dismiss();
            }
        }
    }

    /**
     * Closes the activity's dialog registered under key.
     */
    public static void dismiss(Activity activity, Object key) {
        prune();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            // The key is matched by identity, so the same builder instance must be passed as at
            // add.
            if (entry.owner == activity && entry.key == key) {
                entries.remove(i).dialog.dismiss();
            }
        }
    }
}
