package pl.com.galmelix.crypto.library.gui;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import org.junit.jupiter.api.Test;

/** The demo frames' mains of 023, 026 and 030. */
class DemoFrameMainsTest {

    @Test
    void demoFrameMainsStopAtTheirHiddenStringTables() {
        // The three checks run in order, and a failing one ends the test, so the later frames go
        // unchecked.
        assertStopsAt(InfoFrame.class.getName(), () -> InfoFrame.main(new String[0]));
        assertStopsAt(SignatureInfoFrame.class.getName(), () -> SignatureInfoFrame.main(new String[0]));
        assertStopsAt(MainWindow.class.getName(), () -> MainWindow.main(new String[0]));
    }
}
