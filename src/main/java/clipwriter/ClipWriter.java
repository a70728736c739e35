package clipwriter;

import android.os.ParcelFileDescriptor;

import com.prisario.music.entity.Music;

import java.io.IOException;

/**
 * Where an audio clip is written: the output for the new track, and what follows once the clip
 * is (or failed to be) written.
 */
public abstract class ClipWriter {
    /**
     * The new track; its path names the clip's file.
     */
    protected final Music music;

    protected ClipWriter(Music music) {
        this.music = music;
    }

    /** Opens the clip's output for writing from the start. */
    public abstract ParcelFileDescriptor open() throws IOException;

    /** Told once the clip was written, or not. */
    public abstract void onWritten(boolean success);
}
