package pl.com.galmelix.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;

/** The stream signer the signing facade hands a file's digest to (011's copy): it stops where its table loads. */
class StreamSignerTest {

    @Test
    void signingAFileStopsAtTheSignersHiddenTable(@TempDir Path dir) throws Exception {
        // The file is 32 zero bytes, the length of a SHA-256 digest, and it is what the signer
        // reads.
        Path data = Files.write(dir.resolve("data.bin"), new byte[32]);
        // The expected stop is StreamSigner itself, because it has its own table.
        assertStopsAt(StreamSigner.class.getName(), () -> new StreamSigner()
                .signFile(data.toUri(), dir.resolve("data.sig").toUri(), new SigningProperties()));
    }
}
