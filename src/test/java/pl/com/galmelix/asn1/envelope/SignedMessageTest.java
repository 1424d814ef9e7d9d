package pl.com.galmelix.asn1.envelope;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SignedMessageTest {

    // 002's attribute-certificate test bench (a copy of 004's cert2.Record bench) reads the file
    // named in the class's hidden table, where its run stops
    @Test
    void readingTheAttributeCertificateStopsAtTheLabelTable() {
        // An empty argument array, as a plain launch gives main.
        HiddenTable.assertStopsAt(SignedMessage.class.getName(), () -> SignedMessage.main(new String[0]));
    }
}
