package pl.com.galmelix.szafir.tasks;

/** Told by a task executor when a task starts and when it ends. */
public interface ITaskEventListener {

    /**
     * Given the task itself, whose status a listener can read.
     */
    void startTask(AbstractTask task);

    void endTask(AbstractTask task);
}
