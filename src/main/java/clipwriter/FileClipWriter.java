package clipwriter;

import android.media.MediaScannerConnection;
import android.os.ParcelFileDescriptor;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

import util.AppContext;

/**
 * Writes the clip straight to the track's path; a written clip is handed to the media scanner so
 * other apps see it too.
 */
public class FileClipWriter extends ClipWriter {

    public FileClipWriter(Music music) {
        super(music);
    }

    @Override
    public ParcelFileDescriptor open() throws IOException {
        File file = new File(music.getPath());
        File parent = file.getParentFile();
        // Missing folders are made first; failing that, open throws.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Can't create " + parent);
        }
        // Truncate, so a shorter clip leaves no tail of an older file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                | ParcelFileDescriptor.MODE_WRITE_ONLY);
    }

    @Override
    public void onWritten(boolean success) {
        if (success) {
            // No MIME type and no callback: the scanner works from the file alone.
            MediaScannerConnection.scanFile(AppContext.get().getContext(), new String[]{music.getPath()}, null, null);
        }
    }
}
