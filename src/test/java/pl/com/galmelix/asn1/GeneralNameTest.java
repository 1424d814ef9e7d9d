package pl.com.galmelix.asn1;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class GeneralNameTest {

    // the test bench splits a certificate's issuer names into DER files; the certificate, the
    // extension OID and the output files are named in the class's hidden table, where its run stops
    @Test
    void splittingTheIssuerNamesStopsAtTheNameTable() {
        // main is called with an empty argument array, as a plain launch would give it.
        HiddenTable.assertStopsAt(GeneralName.class.getName(), () -> GeneralName.main(new String[0]));
    }
}
