/*
 * Runs queued startup tasks one at a time in enqueue order, handing each the activity and a
 * callback that starts the next.
 */
package app.core;

import com.prisario.music.activity.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Lightweight sequential task runner for activity startup sequences.
 */
public class TaskQueue {

    public interface Callback {
        void onComplete();
    }

    public interface Task {
        void run(BaseActivity activity, Callback next);
    }

    private final List<Task> tasks = new LinkedList<>();
    private final BaseActivity activity;

    public TaskQueue(BaseActivity activity) {
        this.activity = activity;
    }

    public void enqueue(Task task) {
        tasks.add(task);
    }

    public void runNext() {
        if (tasks.isEmpty()) return;
        // The head is removed before it runs, so each onComplete call starts another task; a task
        // that never calls it halts the queue.
        Task task = tasks.remove(0);
        task.run(activity, this::runNext);
    }
}
