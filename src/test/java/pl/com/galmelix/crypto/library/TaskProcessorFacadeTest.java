package pl.com.galmelix.crypto.library;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

/** The engine calls of the library facade (006's SignatureLibrary): task lists given by URI. */
class TaskProcessorFacadeTest {

    /**
     * This is one XAdES-BES item with embedded data. Its /tmp URIs are never opened, because the
     * run is expected to stop while the list itself is read.
     */
    private static final String SIGNING_LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TaskList><SigningTask>"
            + "<Format>XAdES-BES</Format><DataEmbedding>true</DataEmbedding><SigningTaskItem Id=\"ID-0\"><DataToSign>"
            + "<URI>file:///tmp/a.xml</URI></DataToSign><SignatureToCreate><URI>file:///tmp/a.xml.sig</URI>"
            + "</SignatureToCreate></SigningTaskItem></SigningTask></TaskList>";

    private static TaskProcessor processor() throws Exception {
        return new TaskProcessor(new String(TaskProcessorFacadeTest.class.getResourceAsStream("/settings.xml").readAllBytes(),
                StandardCharsets.UTF_8));
    }

    // the facade's processUri (and validateUri, getSessionInfo): the list is read from its URI first
    @Test
    void taskListGivenByUriStopsWhereTheReaderLoadsItsHiddenTable(@TempDir Path dir) throws Exception {
        // The list is written to a temporary file so processUri gets a real file URI.
        Path list = dir.resolve("tasks.xml");
        Files.write(list, SIGNING_LIST.getBytes(StandardCharsets.UTF_8));
        TaskProcessor processor = processor();
        HiddenTable.assertStopsAt("pl.com.galmelix.transport.DataReader", () -> processor.processUri(list.toUri()));
    }
}
