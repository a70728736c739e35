package target;

import com.bumptech.glide.request.target.Target;

/**
 * The target a picture load was for.
 */
public class LoadTarget {
    /**
     * Any Glide target type; kept as given, null included, since the constructor does no check.
     */
    private final Target<?> target;

    public LoadTarget(Target<?> target) {
        this.target = target;
    }

    public Target<?> getTarget() {
        return target;
    }
}
