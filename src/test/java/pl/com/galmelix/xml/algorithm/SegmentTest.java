package pl.com.galmelix.xml.algorithm;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SegmentTest {

    // 007's signers sign or encrypt an XML node through the transform an algorithm URI names: choosing
    // the transform stops where Segment loads the URIs it compares against from its hidden table
    @Test
    void choosingTheTransformForAnAlgorithmStopsAtItsTable() {
        // The enveloped-signature URI from XML Signature is one of the algorithm URIs a signer can
        // pass in.
        HiddenTable.assertStopsAt(Segment.class.getName(),
                () -> Segment.create("http://www.w3.org/2000/09/xmldsig#enveloped-signature"));
    }
}
