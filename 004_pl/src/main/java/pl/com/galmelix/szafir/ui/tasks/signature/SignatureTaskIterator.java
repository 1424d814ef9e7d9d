package pl.com.galmelix.szafir.ui.tasks.signature;

import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;

/** The position of the signing run in its task: which object (file) is signed now, of how many. */
public class SignatureTaskIterator {

    private final SignatureTask task;
    private final int objectIndex;

    /**
     * getTaskObject reads the task on every call rather than holding the object.
     */
    public SignatureTaskIterator(SignatureTask task, int objectIndex) {
        this.task = task;
        this.objectIndex = objectIndex;
    }

    public SignatureTaskObject getTaskObject() {
        return task.getObject(objectIndex);
    }

    public int getObjectIndex() {
        return objectIndex;
    }

    public int getObjectCount() {
        return task.getObjectCount();
    }
}
