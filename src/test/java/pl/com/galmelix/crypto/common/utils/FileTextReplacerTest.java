package pl.com.galmelix.crypto.common.utils;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class FileTextReplacerTest {

    // 011's test-bench main starts and stops when the class loads its own hidden string table
    @Test
    void mainStopsAtItsStringTable() {
        // The assertion names FileTextReplacer, so a stop in any other class fails it.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.common.utils.FileTextReplacer",
                () -> FileTextReplacer.main(new String[0]));
    }

    // 003's copy of the bench (TextFileReplacer) stops at its own table the same way
    @Test
    void textFileReplacerMainStopsAtItsStringTable() {
        // TextFileReplacer is a separate class with its own table, so it is checked on its own.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.common.utils.TextFileReplacer",
                () -> TextFileReplacer.main(new String[0]));
    }
}
