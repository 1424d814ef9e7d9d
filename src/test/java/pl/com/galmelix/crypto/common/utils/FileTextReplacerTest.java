package pl.com.galmelix.crypto.common.utils;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class FileTextReplacerTest {

    // 011's test-bench main starts and stops when the class loads its own hidden string table
    @Test
    void mainStopsAtItsStringTable() {
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.common.utils.FileTextReplacer",
                () -> FileTextReplacer.main(new String[0]));
    }
}
