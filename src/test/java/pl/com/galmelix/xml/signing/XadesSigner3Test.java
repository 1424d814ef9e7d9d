package pl.com.galmelix.xml.signing;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/**
 * 017's XML signer (XAdES-BES/T/C/A on its XadesSigner base, built on SignatureBuilder): a signer
 * is made as 017's SigningAdapter makes it, and stops where its base loads its hidden table.
 */
class XadesSigner3Test {

    @Test
    void signerStopsAtItsBaseHiddenTable() {
        // Construction alone reaches the stop, so no input file is needed.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.signing.XadesSigner", XadesSigner3::new);
    }
}
