package pl.com.galmelix.crypto.client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.ui.HiddenTable;

class LogSetupTest {

    // 001's log setup attaches its file, remote and memory handlers to the SDK's logger; the log file's
    // name pattern and encoding sit in its hidden table, so attaching a log folder stops where it loads
    @Test
    void attachingALogFolderStopsAtTheSetupsHiddenTable(@TempDir Path dir) {
        // The static call loads LogSetup first, so no handler is attached to the temporary folder
        // before the stop.
        HiddenTable.assertStopsAt(LogSetup.class.getName(), () -> LogSetup.attachToDirectory(dir.toFile(), new LogConfig()));
    }
}
