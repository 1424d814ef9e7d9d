package pl.com.galmelix.crypto.applet;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class BrowserHostTest {

    // the browser's part: the page's host serves a local SDK folder and creates the applet, which
    // stops when its own string table (parameter names, messages) loads
    @Test
    void appletStopsAtItsHiddenTableWhenThePageCreatesIt(@TempDir Path sdk) {
        // The temporary folder is empty, so the host serves nothing, and the stop is expected in
        // CryptoApplet2.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.applet.CryptoApplet2",
                () -> BrowserHost.main(new String[] {sdk.toString()}));
    }
}
