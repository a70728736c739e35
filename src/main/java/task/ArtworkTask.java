package task;

import app.dialog.ManageArtworkDialog;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * An artwork change that was queued on the player instead of written at once; when it runs it
 * is written like a direct one (a null path resets the artwork).
 */
public class ArtworkTask implements Runnable {
    private final ArtworkRequest request;
    private final String path;

    public ArtworkTask(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    @Override
    public void run() {
        // The request is enabled again every time the task runs, just before applyArtwork writes
        // it.
        request.setEnabled(true);
        // A null path here resets the artwork, the same as a direct change.
        ManageArtworkDialog.applyArtwork(request, path);
    }
}
