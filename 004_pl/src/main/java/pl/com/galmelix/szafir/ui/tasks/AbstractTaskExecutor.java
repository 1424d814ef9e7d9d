package pl.com.galmelix.szafir.ui.tasks;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;

/**
 * Runs one task: each of its files in turn, each file's failure written to the console; the task
 * ends executed, or with an error when a file failed. A task that is not ready (its certificate
 * choice cancelled) only ends.
 */
public abstract class AbstractTaskExecutor {

    private static final Logger logger = Logger.getLogger(AbstractTaskExecutor.class.getName());

    private final ITaskEventListener taskEventListener;

    public AbstractTaskExecutor(ITaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

    /** Runs the task to its end; true, as the task has ended when it returns. */
    public boolean execute(AbstractTask task) {
        // Every task is started and ended here, even one that is not ready.
        taskEventListener.startTask(task);
        executeFiles(task);
        taskEventListener.endTask(task);
        return true;
    }

    protected ITaskEventListener getTaskEventListener() {
        return taskEventListener;
    }

    /** Works on each file of a ready task; it ends executed, or with an error when a file failed. */
    protected void executeFiles(AbstractTask task) {
        // A task in any other status is left as it is, so it is only started and ended.
        if (TaskStatus.READY.equals(task.getStatus())) {
            boolean ok = true;
            for (String sourceFile : task.getSourceFiles()) {
                String failure;
                try {
                    // A thrown exception counts as a failure like a returned message, so one bad
                    // file never stops the rest.
                    failure = executeFile(task, new File(sourceFile));
                } catch (Exception ex) {
                    // The full stack trace goes to the log; the console gets only ex.toString().
                    logger.log(Level.SEVERE, sourceFile, ex);
                    failure = ex.toString();
                }
                if (failure != null) {
                    ok = false;
                    ConsoleWriterHelper.getInstance().write(sourceFile + ": "
                            + ResourceManager.getString(AbstractTaskExecutor.class, "msg") + " (" + failure + ")");
                }
            }
            // One failed file is enough for EXECUTE_ERROR; an empty file list ends EXECUTED.
            task.setStatus(ok ? TaskStatus.EXECUTED : TaskStatus.EXECUTE_ERROR);
        }
    }

    /** Works on one file of the task; null when it went well, else what failed. */
    protected abstract String executeFile(AbstractTask task, File sourceFile) throws Exception;
}
