package clipwriter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import common.AppPaths;
import util.AppContext;

/**
 * Writes the clip through the media store (Android 11 and later): a pending entry in the audio
 * collection, in the clip folder under the track's file name, made visible once written and
 * dropped on failure. When the media store takes no entry (no media provider), the file is
 * written by its path, which the platform also allows in the shared Music folder.
 */
public class ScopedClipWriter extends FileClipWriter {
    private final Uri collection;
    /**
     * The pending entry; null when the media store took none, and then onWritten takes the file
     * route.
     */
    private Uri item;

    public ScopedClipWriter(Music music, Uri collection) {
        super(music);
        this.collection = collection;
    }

    @Override
    public ParcelFileDescriptor open() throws IOException {
        ContentResolver resolver = AppContext.get().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(music.getPath()).getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, AppPaths.CLIP_RELATIVE_PATH);
        // A pending entry stays hidden from other apps until written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        item = resolver.insert(collection, values);
        if (item == null) {
            // item stays null, so onWritten also falls back to the file route.
            return super.open();
        }
        // wt opens for writing and truncates.
        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(item, "wt");
        if (descriptor == null) {
            throw new IOException("Can't open " + item);
        }
        return descriptor;
    }

    @Override
    public void onWritten(boolean success) {
        if (item == null) {
            super.onWritten(success);
            return;
        }
        ContentResolver resolver = AppContext.get().getContext().getContentResolver();
        if (success) {
            ContentValues values = new ContentValues();
            // Clearing the flag makes the clip visible.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, values, null, null);
        } else {
            // A failed clip leaves no half-written entry behind.
            resolver.delete(item, null, null);
        }
    }
}
