package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

/**
 * A task of the task list (signing, verification, time-stamping...): its uid, name and state,
 * the files it works on and the folder its results go to. The task list is saved with XStream.
 */
public abstract class AbstractTask implements Cloneable {

    /**
     * Fresh for each new task; clone() copies the field, so a task definition keeps the uid of the
     * task it came from.
     */
    private String uid = UUID.randomUUID().toString();
    private String name;
    private TaskStatus status = TaskStatus.READY;
    private List<String> sourceFiles = new ArrayList<String>();
    private String targetFolder;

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

    /**
     * The live list, not a copy: callers add and remove files through it.
     */
    public List<String> getSourceFiles() {
        return sourceFiles;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    /** The result file of a source: the source's name with the extension, in the target folder. */
    public File getTargetFile(String sourceFile, String extension) {
        File source = new File(sourceFile);
        // Without a target folder the result goes beside the source; getAbsoluteFile gives a bare
        // name such as "a.txt" a parent folder.
        File folder = targetFolder != null ? new File(targetFolder) : source.getAbsoluteFile().getParentFile();
        // The extension is appended, not swapped: "a.txt" with ".p7s" gives "a.txt.p7s".
        return new File(folder, source.getName() + extension);
    }

    /** True when the task has files to work on and each of them is there. */
    public boolean isCompleteData() {
        if (sourceFiles == null || sourceFiles.isEmpty()) {
            return false;
        }
        for (String file : sourceFiles) {
            // Folders and missing paths both fail this check.
            if (!new File(file).isFile()) {
                return false;
            }
        }
        return true;
    }

    /** After an import: a task whose data is complete is ready to run, another is interrupted. */
    public void updateStatus() {
        // Overwrites any status, EXECUTED included.
        status = isCompleteData() ? TaskStatus.READY : TaskStatus.EXECUTE_INTERRUPTED;
    }

    /** What the exported task list keeps of the task: a copy, ready to run again. */
    public AbstractTask toTaskDefinition() {
        try {
            AbstractTask result = (AbstractTask) clone();
            // clone() is shallow, so without a new list both tasks would share one.
            result.sourceFiles = new ArrayList<String>(sourceFiles);
            result.status = TaskStatus.READY;
            return result;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Called before the task runs, where the user may be asked (a certificate, a PIN); true when
     * that changed the task, so the task list is shown again.
     */
    public boolean beforeRun(CertificateInfoWrapperFactory factory) {
        return false;
    }

    /** Called when the task has ended. */
    public void afterRun(CertificateInfoWrapperFactory factory) {
    }
}
