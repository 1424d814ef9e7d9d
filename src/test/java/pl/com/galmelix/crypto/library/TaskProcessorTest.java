package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.ui.HiddenTable;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;

class TaskProcessorTest {

    /**
     * Reads a classpath resource as UTF-8. A missing resource fails with a NullPointerException.
     */
    private static String resource(String name) throws Exception {
        return new String(TaskProcessorTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    // 012's example: settings and make-task-list as shipped; the model's MakeTaskList hides its tag names
    @Test
    void makeTaskListOfTheExampleStopsAtTheModelsHiddenStringTable() throws Exception {
        TaskProcessor processor = new TaskProcessor(resource("/settings.xml"));
        String makeTaskList = resource("/makeTaskList.xml");
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.MakeTaskList", () -> processor.getTaskList(makeTaskList));
    }

    // the thick client's KX list, run without the window: the model's TaskList hides its tag names
    @Test
    void signingListStopsAtTheModelsHiddenStringTable() throws Exception {
        TaskProcessor processor = new TaskProcessor(resource("/settings.xml"));
        String kx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TaskList><SigningTask><Format>XAdES-BES</Format>"
                + "<DataEmbedding>true</DataEmbedding><SigningTaskItem Id=\"ID-0\"><DataToSign><URI>file:///tmp/a.xml</URI>"
                + "</DataToSign><SignatureToCreate><URI>file:///tmp/a.xml.sig</URI></SignatureToCreate></SigningTaskItem>"
                + "</SigningTask></TaskList>";
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.TaskList", () -> processor.doTaskListNoWindow(kx));
    }

    // 012's settings name the stand-in time-stamp server; the thick client's name none (its items get 2023)
    @Test
    void timeStampingIsAvailableWhenTheSettingsNameAServer() throws Exception {
        // The shipped settings name a server. Settings with only a signing section, or with a Host
        // holding just a space, count as naming none.
        assertTrue(new TaskProcessor(resource("/settings.xml")).isTimeStampingAvailable());
        assertFalse(new TaskProcessor("<Settings><Signing><SigningCertificate><AnyCertificate/></SigningCertificate>"
                + "</Signing></Settings>").isTimeStampingAvailable());
        assertFalse(new TaskProcessor("<Settings><TimeStamping><TimeStampingCertificate><AnyCertificate/>"
                + "</TimeStampingCertificate><Host> </Host></TimeStamping></Settings>").isTimeStampingAvailable());
    }

    // a time-stamping item needs the settings' server, then the time-stamping certificate (both 2023)
    @Test
    void aTimeStampItemWithoutServerOrCertificateGets2023() throws Exception {
        // Both runs report into one list, so the assertion also checks order. The first run has no
        // time-stamping section; the second has a server but no time-stamping certificate.
        List<String> reported = new ArrayList<>();
        for (String settings : Arrays.asList("<Settings><Signing><SigningCertificate><AnyCertificate/></SigningCertificate>"
                + "</Signing></Settings>", resource("/settings.xml"))) {
            TaskProcessor processor = new TaskProcessor(settings) {
                @Override
                protected void reportError(NodeHolder item, String message, int code) {
                    // Failures are recorded as code:message so that one string comparison checks
                    // both.
                    reported.add(code + ":" + message);
                }
            };
            // The item is an empty TaskBase, so the reported messages depend on the settings
            // alone.
            processor.timeStampItem(new TaskBase() {
            });
        }
        assertEquals(Arrays.asList("2023:No time-stamping authority in the settings", "2023:No time-stamping certificate"), reported);
    }

    // a verifying item goes to the SDK's verifying adapter (017's), which hides its messages in a string
    // table: the job stops when the adapter loads (the task-list model's items hide theirs too, so none is given)
    @Test
    void verifyingStopsAtTheAdaptersHiddenStringTable() throws Exception {
        TaskProcessor processor = new TaskProcessor(resource("/settings.xml"));
        // All three arguments are null, since the stop is expected when the adapter class loads.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.adapters.VerifyingAdapter", () -> processor.verify(null, null, null));
    }

    // an item is signed with the certificate read from the providers: without one it gets 2022 before the adapter
    @Test
    void signingWithoutASigningCertificateGets2022() throws Exception {
        TaskProcessor processor = new TaskProcessor(resource("/settings.xml"));
        // The item encodes to zero bytes, and nothing else about it is set.
        AbstractSigningItem item = new AbstractSigningItem() {
            @Override
            public byte[] encodeXML(String indent, String encoding) {
                return new byte[0];
            }
        };
        // This failure is thrown as a LibraryException carrying code 2022, not passed to
        // reportError.
        LibraryException e = assertThrows(LibraryException.class, () -> processor.sign(null, item, SignatureType.XAdES_BES));
        assertEquals(2022, e.getErrorCode());
    }

    @Test
    void settingsThatAreNoXmlFailAsAnEngineException() {
        // Text that is not XML fails in the constructor, not on first use.
        assertThrows(EngineException.class, () -> new TaskProcessor("no settings"));
    }

    @Test
    void errorCodeIsTheSdkExceptionsOwnElseInputMissingElseOther() {
        // An exception's own code wins, and a FileNotFoundException maps to 2020. Anything else
        // maps to 2999, including an EngineException built without a code.
        assertEquals(2033, TaskProcessor.errorCode(new TransportException("refused", 2033)));
        assertEquals(2026, TaskProcessor.errorCode(new LibraryException("format", 2026)));
        assertEquals(2020, TaskProcessor.errorCode(new FileNotFoundException("/no/such/file")));
        assertEquals(2999, TaskProcessor.errorCode(new EngineException("no code")));
        assertEquals(2999, TaskProcessor.errorCode(new IllegalStateException()));
    }

    @Test
    void aFailedItemGetsItsErrorAndTheOthersGoOn() {
        List<String> reported = new ArrayList<>();
        List<NodeHolder> done = new ArrayList<>();
        // The settings are null: runItems needs none, and only reportError is overridden.
        TaskProcessor processor = new TaskProcessor((pl.com.galmelix.crypto.settings.Settings) null) {
            @Override
            protected void reportError(NodeHolder item, String message, int code) {
                reported.add(item.getIndex() + ":" + code + ":" + message);
            }
        };
        List<NodeHolder> items = new ArrayList<>();
        // Three items are indexed 0 to 2, and only the one at index 1 throws.
        for (int i = 0; i < 3; i++) {
            NodeHolder item = new NodeHolder() {
            };
            item.setIndex(i);
            items.add(item);
        }
        // runItems catches each item's failure, reports it with errorCode and the exception's
        // message (2020 and missing.txt here), and moves on to the next item.
        processor.runItems(items, item -> {
            if (item.getIndex() == 1)
                throw new FileNotFoundException("missing.txt");
            done.add(item);
        });
        assertEquals(Arrays.asList("1:2020:missing.txt"), reported);
        // Items 0 and 2 still run, in their original order.
        assertEquals(Arrays.asList(items.get(0), items.get(2)), done);
    }

    @Test
    void signatureFilesAreNamedForTheFormatsFamily() {
        // The extension follows the format's family: .xades for XAdES, .p7s for CAdES, .pdf for
        // PAdES and .asics for ASiC-S.
        assertEquals(".xades", TaskProcessor.extension(SignatureType.XAdES_BES));
        assertEquals(".p7s", TaskProcessor.extension(SignatureType.CAdES_BES));
        assertEquals(".pdf", TaskProcessor.extension(SignatureType.PAdES));
        assertEquals(".asics", TaskProcessor.extension(SignatureType.ASICS_CADES_BES));
    }
}
