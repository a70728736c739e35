package task;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds tasks that wait for the owner to be resumed; a task's name identifies duplicates.
 */
public class TaskRunner {
    private final List<NamedTask> pending = new ArrayList<>();

    /**
     * Queues the task. Without allowDup, a queued task of the same name is replaced so only the
     * latest one runs.
     */
    public void add(NamedTask task, boolean allowDup) {
        if (!allowDup) {
            // Walks backwards so removing an item does not skip the one after it.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).getName().equals(task.getName())) {
                    pending.remove(i);
                }
            }
        }
        // The new task always goes last, even when an older one of its name was removed.
        pending.add(task);
    }

    public void clear() {
        pending.clear();
    }

    /**
     * Runs the queued tasks in order and empties the queue.
     */
    public void runPending() {
        // Works on a copy and empties the queue first, so a task that queues another while running
        // leaves it for the next runPending.
        List<NamedTask> tasks = new ArrayList<>(pending);
        pending.clear();
        for (NamedTask task : tasks) {
            task.run();
        }
    }

    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
