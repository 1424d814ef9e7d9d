package pl.com.galmelix.szafir;

import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.util.logging.TimestampFormatter;
import pl.com.galmelix.util.net.ProxyManager;

class SzafirTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // the start sets up the loggers first (their handlers replaced, then the file formatter made):
    // it stops at that formatter's hidden table
    @Test
    void startStopsAtTheLogFormattersTable() {
        // main changes system properties and replaces the root logger's handlers; both are saved
        // here and put back, so later tests see them unchanged.
        Properties properties = (Properties) System.getProperties().clone();
        Handler[] handlers = Logger.getLogger("").getHandlers();
        try {
            HiddenTables.assertStopsAt(TimestampFormatter.class.getName(), () -> Szafir.main(new String[0]));
        } finally {
            System.setProperties(properties);
            for (Handler handler : handlers) {
                // The handlers are re-added rather than set; addHandler keeps whatever main
                // installed alongside the originals.
                Logger.getLogger("").addHandler(handler);
            }
        }
    }

    // the main frame's language menu asks the configuration for the active language: it is read
    // (start-up defaults here) and the active profile's proxy settings are applied, which stops at
    // the proxy manager's hidden table
    @Test
    void mainFrameStopsAtTheProxyManagersTable() {
        HiddenTables.assertStopsAt(ProxyManager.class.getName(), MainFrameFactory::getMainFrame);
    }
}
