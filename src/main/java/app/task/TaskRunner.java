package app.task;

/** Runs tasks. */
public interface TaskRunner {
    /**
     * Runs a task and returns the result.
     */
    <T> T runTask(Task2<T> task);

    /**
     * A value-returning task.
     */
    public static interface Task2<T> {
        /**
         * Called by runTask; its return value becomes runTask's result.
         */
        public T compute();
    }
}
