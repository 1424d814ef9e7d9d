package pl.com.galmelix.crypto.library;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

// the window run (under Xvfb): doTaskList decodes the list before it makes the window controller,
// and the model's TaskList hides its tag names, so the run stops there (in its own fork: the class
// fails to load once a JVM)
class TaskProcessorWindowTest {

    @Test
    void signingListWithTheWindowStopsAtTheModelsHiddenStringTable() throws Exception {
        TaskProcessor processor = new TaskProcessor(new String(
                TaskProcessorWindowTest.class.getResourceAsStream("/settings.xml").readAllBytes(), StandardCharsets.UTF_8));
        // Unlike the no-window list, this one has no DataEmbedding and no SignatureToCreate.
        // Decoding is expected to stop before the window controller is made.
        String kx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TaskList><SigningTask><Format>XAdES-BES</Format>"
                + "<SigningTaskItem Id=\"ID-0\"><DataToSign><URI>file:///tmp/a.xml</URI></DataToSign>"
                + "</SigningTaskItem></SigningTask></TaskList>";
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.TaskList", () -> processor.doTaskList(kx));
    }
}
