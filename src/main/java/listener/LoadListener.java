package listener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import error.LoadException;
import source.LoadSource;
import target.LoadTarget;

/**
 * A Glide request listener told in the app's own types. As in Glide, returning true means the
 * callback showed the result itself and the target is not updated.
 */
public abstract class LoadListener implements RequestListener<Object> {

    public abstract boolean onFailed(LoadException e, Object model, LoadTarget target, boolean isFirstResource);

    public abstract boolean onReady(Object resource, Object model, LoadTarget target, LoadSource dataSource, boolean isFirstResource);

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
        return onFailed(new LoadException(e), model, new LoadTarget(target), isFirstResource);
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        return onReady(resource, model, new LoadTarget(target), LoadSource.of(dataSource), isFirstResource);
    }
}
