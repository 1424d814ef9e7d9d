package pl.com.galmelix.i.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;

/** 003's digest signer: signing a file stops where the signer's message table loads. */
class StreamSignerTest {

    @Test
    void signingAFileStopsAtTheHiddenTable(@TempDir Path dir) throws Exception {
        // 32 zero bytes as input. Input and output are both given as file URIs.
        Path in = Files.write(dir.resolve("in.bin"), new byte[32]);
        assertStopsAt(StreamSigner.class.getName(), () -> new StreamSigner()
                .signFile(in.toUri(), dir.resolve("out.sig").toUri(), new SigningProperties()));
    }
}
