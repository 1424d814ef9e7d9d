package pl.com.galmelix.crypto.library.adapters;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.ui.HiddenTable;

class SoapSigningAdapterTest {

    /** The SOAP exporter stops when it loads: its table (service names, the resource it writes out) is hidden. */
    @Test
    void exporterStopsWhereItsTableLoads() {
        // Null and a fresh LocalStore suffice, since the expected stop comes as the adapter's
        // class loads.
        HiddenTable.assertStopsAt(SoapSigningAdapter.class.getName(), () -> new SoapSigningAdapter(null, new LocalStore()));
    }
}
