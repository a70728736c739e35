package com.prisario.music.activity.base;

/**
 * Base of the screens that host the player (the main screen and the now-playing screen); the
 * bottom sheet dialogs (dialog.BaseMusicDialog) are typed with it. The audio controller's
 * callbacks arrive through BaseActivity.
 */
public abstract class BMusicActivity extends BaseActivity {

    /**
     * These screens use sideways drags themselves (drawer, pagers), so an edge swipe does not
     * close them.
     */
    @Override
    protected boolean canSwipeBack() {
        // Subclasses keep this unless they override it again.
        return false;
    }
}
