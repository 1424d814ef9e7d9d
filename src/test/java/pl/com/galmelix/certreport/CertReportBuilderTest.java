package pl.com.galmelix.certreport;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class CertReportBuilderTest {

    /** A certificate report stops where the builder's own table of element names loads. */
    @Test
    void reportStopsAtItsHiddenElementNames() {
        // Creating the builder loads its class, so buildXml is never reached.
        assertStopsAt(CertReportBuilder.class.getName(), () -> new CertReportBuilder().buildXml());
    }
}
