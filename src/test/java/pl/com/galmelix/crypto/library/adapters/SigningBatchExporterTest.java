package pl.com.galmelix.crypto.library.adapters;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.ui.HiddenTable;

class SigningBatchExporterTest {

    /** 028's SOAP batch exporter stops when it loads: the resource it writes out and its property names are hidden. */
    @Test
    void exporterStopsWhereItsTableLoads() {
        // Null and a fresh LocalStore suffice, since the expected stop comes as the exporter's
        // class loads.
        HiddenTable.assertStopsAt(SigningBatchExporter.class.getName(), () -> new SigningBatchExporter(null, new LocalStore()));
    }
}
