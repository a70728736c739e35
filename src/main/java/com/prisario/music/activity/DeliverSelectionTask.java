package com.prisario.music.activity;

import java.util.List;

/* Hands the resolved musics to the activity on the UI thread */
final class DeliverSelectionTask implements Runnable {
    final ResolveSelectionTask task;
    final List musics;

    DeliverSelectionTask(ResolveSelectionTask task, List musics) {
        this.task = task;
        this.musics = musics;
    }

    /**
     * view is only used for its id, which picks the action.
     */
    public void run() {
        task.activity.onMenuAction(task.view.getId(), musics);
    }
}
