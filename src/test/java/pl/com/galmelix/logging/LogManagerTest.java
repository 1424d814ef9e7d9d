package pl.com.galmelix.logging;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.tasks.LogParams;

class LogManagerTest {

    // the remote log: a task list's log parameters name a log server, and the engine's reader
    // (XMLDecoder.parseProject) hands them to the log manager, which picks the handler by the
    // address's scheme; it stops where the manager's hidden scheme names load
    @Test
    void remoteLogAddressStopsAtTheManagersHiddenTable() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The log parameters are parsed from a literal with a namespace-aware builder, then
        // decoded the way the task list's reader passes them on.
        factory.setNamespaceAware(true);
        // The address is http, so the manager has a scheme to pick its handler by; the client
        // parameter comes along with it.
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                "<LogParams logURI=\"http://localhost:8080/log\"><Param name=\"client\">desk</Param></LogParams>"
                        .getBytes(StandardCharsets.UTF_8)));
        LogParams params = LogParams.decode(document.getDocumentElement());
        // Decoding happens outside the check, so only configure, which looks up the scheme names,
        // has to reach the manager's table.
        HiddenTables.assertStopsAt(LogManager.class.getName(), () -> LogManager.configure(params, new LogConfig()));
    }
}
