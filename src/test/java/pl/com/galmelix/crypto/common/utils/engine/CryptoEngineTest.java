package pl.com.galmelix.crypto.common.utils.engine;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The PDF signing engine the PAdES signer opens a document in: it stops where its messages load. */
class CryptoEngineTest {

    @Test
    void openingAPdfStopsAtTheEnginesHiddenTable() {
        // This holds only a PDF header and an end marker, since constructing the engine loads its
        // class before the bytes are looked at.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        assertStopsAt(CryptoEngine.class.getName(), () -> new CryptoEngine(pdf).listEntries());
    }
}
