package pl.com.galmelix.szafir.tasks;

/**
 * The state of a task in the task list.
 */
public enum TaskStatus {
    /**
     * READY is a new task's state; updateStatus chooses between READY and EXECUTE_INTERRUPTED.
     */
    READY, EXECUTED, EXECUTE_ERROR, EXECUTE_INTERRUPTED
}
