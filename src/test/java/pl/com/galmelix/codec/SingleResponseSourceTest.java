package pl.com.galmelix.codec;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SingleResponseSourceTest {

    // the CRL dump tool: its file name and factory type are in an emptied table, so it stops when it loads
    @Test
    void dumpMainStopsAtItsHiddenTable() {
        // It runs with no arguments, and the stop is expected while SingleResponseSource loads.
        HiddenTable.assertStopsAt(SingleResponseSource.class.getName(), () -> SingleResponseSource.main(new String[0]));
    }
}
