package pl.com.galmelix.crypto.library;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class SigningCliTest {

    /** Signing a file from the command line first makes the settings decoder, which hides its strings. */
    @Test
    void signingStopsWhereTheSettingsDecoderLoads(@TempDir Path dir) throws Exception {
        Path input = Files.write(dir.resolve("data.txt"), "to sign".getBytes());
        // argv holds an empty first argument, then the input URI and the signature URI. The run is
        // expected to stop before any of them is read.
        String[] argv = { "", input.toUri().toString(), dir.resolve("data.xades").toUri().toString() };
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.XMLDecoder", () -> SigningCli.main(argv));
    }
}
