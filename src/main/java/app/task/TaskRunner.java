package app.task;

/** Runs tasks. */
public interface TaskRunner {
    /**
     * Runs a task and returns the result.
     */
    <T> T runTask(Computation<T> task);

    /**
     * A value-returning task.
     */
    public static interface Computation<T> {
        /**
         * Called by runTask; its return value becomes runTask's result.
         */
        public T compute();
    }
}
