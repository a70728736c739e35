package com.prisario.file;

import com.eliferun.music.R;

/**
 * Animator a CircleIndicator dot plays when it is selected, unless the layout names another.
 */
public final class AnimatorDefaults {
    /**
     * A resource id; the animation itself lives in that resource.
     */
    public static final int DEFAULT_ANIMATOR = R.anim.scale_with_alpha;

    private AnimatorDefaults() {
    }
}
