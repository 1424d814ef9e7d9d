package pl.com.galmelix.crypto.library.simple;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class VerificationProcessorTest {

    // the simple verification API: a signature's bytes become a verifying task of the task list; its
    // format labels are hidden, so it stops when it loads, before the engine reads the settings
    @Test
    void verifyingBytesStopsAtTheFormatLabels() throws Exception {
        // The settings are read before the processor's class loads, so a bad resource fails here
        // instead of at the expected stop.
        String settings = new String(VerificationProcessorTest.class.getResourceAsStream("/settings.xml").readAllBytes(),
                StandardCharsets.UTF_8);
        byte[] signature = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>".getBytes(StandardCharsets.UTF_8);
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.simple.VerificationProcessor",
                () -> new VerificationProcessor(settings).verifySignature(signature));
    }
}
