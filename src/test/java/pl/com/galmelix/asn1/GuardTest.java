package pl.com.galmelix.asn1;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class GuardTest {

    // 002's general-name test bench splits a certificate's name list into DER files named in the
    // class's hidden table, where its run stops
    @Test
    void splittingTheNameListStopsAtTheLabelTable() {
        // An empty argument array, as a launch with no arguments gives.
        HiddenTable.assertStopsAt(Guard.class.getName(), () -> Guard.main(new String[0]));
    }
}
