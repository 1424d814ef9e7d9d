package pl.com.galmelix.szafir.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionTaskExecutor;
import pl.com.galmelix.szafir.update.UpdateManager;
import pl.com.galmelix.szafir.util.XMLStreamFactory;

class TaskManagerTest {

    @TempDir
    Path dir;

    /**
     * The task manager stops where its timer loads its hidden table; what it runs past that point:
     * a task read back from the saved task-list form and run by the executor it picks.
     */
    @Test
    void runsATaskReadBackFromTheTaskList() throws Exception {
        // getInstance has to fail with an Error where the timer loads its table; the rest of the
        // test runs without the manager.
        assertThrows(Error.class, TaskManager::getInstance);

        File zip = dir.resolve("in.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        DecompressionTask task = new DecompressionTask();
        task.setName("unpack");
        task.getSourceFiles().add(zip.getPath());
        task.setTargetFolder(dir.resolve("out").toString());
        // The task is saved as EXECUTED; after it is read back, updateStatus recomputes the status
        // from the files, giving READY while the source zip exists.
        task.setStatus(TaskStatus.EXECUTED);
        // The task-list form is a list element around the task definitions, written and read back
        // by fresh stream instances.
        String list = "<list>\n" + XMLStreamFactory.getNewTaskManagerInstance().toXML(task.toTaskDefinition()) + "\n</list>";
        AbstractTask imported = (AbstractTask) ((List<?>) XMLStreamFactory.getNewTaskManagerInstance().fromXML(list)).get(0);
        imported.updateStatus();
        assertEquals(TaskStatus.READY, imported.getStatus());

        List<String> events = new ArrayList<String>();
        new DecompressionTaskExecutor(new ITaskEventListener() {
            public void startTask(AbstractTask t) {
                events.add("start " + t.getName());
            }

            public void endTask(AbstractTask t) {
                events.add("end " + t.getStatus());
            }
        }).execute(imported);
        assertEquals(List.of("start unpack", "end EXECUTED"), events);
        // The entry's docs folder is created under the target folder.
        assertEquals("text", new String(Files.readAllBytes(dir.resolve("out/docs/a.txt")), StandardCharsets.UTF_8));

        // Once its source file is gone, the task reports EXECUTE_INTERRUPTED.
        new File(zip.getPath()).delete();
        imported.updateStatus();
        assertEquals(TaskStatus.EXECUTE_INTERRUPTED, imported.getStatus());
    }

    /** The updater stops where its descriptor cache loads its hidden table. */
    @Test
    void updateManagerStopsAtItsCache() {
        // Like the task manager's, the updater's getInstance has to fail with an Error.
        assertThrows(Error.class, UpdateManager::getInstance);
    }
}
