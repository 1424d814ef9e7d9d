package pl.com.galmelix.szafir.certstore;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.TestFolders;

class HistoricalCRLsAddressesManagerTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // the addresses committed are read back by the next manager (the client's additional settings
    // file); records left without addresses are dropped
    @Test
    void committedAddressesAreReadBack() {
        HistoricalCRLsAddressesManager manager = new HistoricalCRLsAddressesManager();
        manager.addRecord(new HistoricalCRLsAddressesManagerRecord("CA-1",
                asList("http://crl.example/ca1-2019.crl", "http://crl.example/ca1-2020.crl")));
        // CA-2 has an empty list, so it must not survive the commit.
        manager.addRecord(new HistoricalCRLsAddressesManagerRecord("CA-2", emptyList()));
        // commit writes the settings file, and nothing can be read back before it is called.
        manager.commit();

        // A second manager reads from the file, not from the first manager's memory.
        HistoricalCRLsAddressesManager read = new HistoricalCRLsAddressesManager();
        assertEquals(asList("http://crl.example/ca1-2019.crl", "http://crl.example/ca1-2020.crl"),
                read.getRecord("CA-1").getHistoricalCRLsAddresses());
        // A dropped record comes back as null, not as an empty list.
        assertNull(read.getRecord("CA-2"));
    }
}
