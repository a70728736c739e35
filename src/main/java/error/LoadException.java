package error;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Why a picture load failed; the cause is Glide's exception (null when Glide gave none).
 */
public class LoadException extends Exception {

    public LoadException(GlideException cause) {
        // The cause may be null; the message then falls back to fixed text.
        super(cause == null ? "load failed" : cause.getMessage(), cause);
    }
}
