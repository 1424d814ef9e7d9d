package pl.com.galmelix.crypto.provider.hardware;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * The per-thread token logins of 003 (KeyGenerationTask), 002 (SlotLoginTask) and 010 (SlotWorker),
 * twins of 001's LoginTask on its Pkcs11TokenManager: each stops where its own message table loads.
 */
class KeyGenerationTaskTest {

    @Test
    void tokenLoginTasksStopAtTheirHiddenTables() {
        // Values such as 2048 are never used: each class loads before its constructor runs, and
        // the stop comes there.
        assertStopsAt(KeyGenerationTask.class.getName(), () -> new KeyGenerationTask(1, null, null, null, 2048, null));
        assertStopsAt(SlotLoginTask.class.getName(), () -> new SlotLoginTask(1, null, null, null, 1, null));
        assertStopsAt(SlotWorker.class.getName(), () -> new SlotWorker(1, null, null, null, 0, null));
    }
}
