package pl.com.galmelix.a.d.signer;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.asn1.sequence.Envelope;

class SignerTest {

    /** The attribute-certificate bench (build, sign and verify a packet) stops where Signer loads its labels. */
    @Test
    void signingBenchStopsAtItsHiddenLabels() {
        // main gets an empty array rather than null, so it starts exactly as a launch with no
        // command-line arguments would.
        assertStopsAt(Signer.class.getName(), () -> Signer.main(new String[0]));
    }

    /** The reading bench (decode a signed packet, print its attributes) stops where Envelope loads its table. */
    @Test
    void readingBenchStopsAtItsHiddenLabels() {
        // Envelope here is the one in the sequence package, named through its class so the string
        // always matches the class actually run.
        assertStopsAt(Envelope.class.getName(), () -> Envelope.main(new String[0]));
    }
}
