/*
 * Reads the system clipboard's text, and while registered through start, passes each newly copied
 * text to the listener.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Reads the clipboard's text and, between start and stop, tells the listener each text newly
 * copied.
 */
public class ClipboardHelper implements ClipboardManager.OnPrimaryClipChangedListener {

    public interface Listener {
        void showDialog(String text);
    }

    private final ClipboardManager manager;
    private Listener listener;

    public ClipboardHelper(Context context) {
        manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        manager.addPrimaryClipChangedListener(this);
    }

    /**
     * Removes the same instance that start added, so no more changes reach the listener.
     */
    public void stop() {
        manager.removePrimaryClipChangedListener(this);
    }

    /** The clipboard's text, null when it holds none. */
    public String getText() {
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; an item holding no text yields null here.
        CharSequence text = clip.getItemAt(0).getText();
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = getText();
        // A change without text, or with no listener set, is dropped.
        if (text != null && listener != null) {
            listener.showDialog(text);
        }
    }
}
