package pl.com.galmelix.asn1.d.request;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class RequestBuilderTest {

    /** The certificate-signing tool's main stops where its own label table (file names, OIDs) loads. */
    @Test
    void mainStopsAtItsHiddenLabels() {
        // main gets an empty array, as a launch with no arguments would.
        assertStopsAt(RequestBuilder.class.getName(), () -> RequestBuilder.main(new String[0]));
    }
}
