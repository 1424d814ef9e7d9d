package pl.com.galmelix.crypto.library;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class CliTaskRunnerTest {

    // the headless runner: its settings and task-list file names come from its own emptied string
    // table, so it stops when that table loads, before any file is read
    @Test
    void stopsAtItsHiddenFileNames() {
        // An empty argv is enough, because calling the static main loads the runner's class before
        // main's body runs.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.CliTaskRunner",
                () -> CliTaskRunner.main(new String[0]));
    }
}
