package pl.com.galmelix.szafir.tasks;

/** A view of the task list: told when the list changes and when tasks start or stop running. */
public interface ITaskListChangeListener {

    void taskListChange(AbstractTask[] tasks);

    /**
     * runningTasks tells whether tasks are being run.
     */
    void buttonStateChange(boolean runningTasks);
}
