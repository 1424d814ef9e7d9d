package pl.com.galmelix.crypto.provider.hardware;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class LauncherTest {

    // 010's PKCS#11 key-generation bench takes its module path and PIN from its own hidden table
    @Test
    void keyGenerationBenchStopsAtItsHiddenTable() {
        // The main call loads the bench's class, where the stop is expected.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.provider.hardware.Launcher",
                () -> Launcher.main(new String[0]));
    }
}
