package pl.com.galmelix.szafir.tasks;

import java.util.UUID;

/**
 * A task of the task list (signing, verification, time-stamping...): its uid, name and state.
 * The task list is saved with XStream.
 */
public abstract class AbstractTask {

    private String uid = UUID.randomUUID().toString();
    private String name;
    private TaskStatus status = TaskStatus.READY;

    public String getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }
}
