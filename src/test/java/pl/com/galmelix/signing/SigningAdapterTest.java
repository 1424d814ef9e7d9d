package pl.com.galmelix.signing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.ui.HiddenTable;

class SigningAdapterTest {

    // 005's digest signer (a file's digest signed with the key of the signing properties, the
    // signature written to a file) takes its messages from a hidden table: it stops where that loads
    @Test
    void signingAFilesDigestStopsAtTheAdaptersHiddenTable(@TempDir Path dir) throws IOException {
        // A plain text file is enough input, since its digest is what gets signed.
        Path data = Files.write(dir.resolve("data.txt"), "signed".getBytes());
        // Default SigningProperties are passed; the run has to stop at the adapter's own table,
        // not at a base class's.
        HiddenTable.assertStopsAt(SigningAdapter.class.getName(), () -> new SigningAdapter()
                .signUris(data.toUri(), dir.resolve("data.sig").toUri(), new SigningProperties()));
    }
}
