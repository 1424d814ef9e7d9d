package pl.com.galmelix.verification;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;

class CmsSignerTest {

    // 001's CMS signers (sign a file, countersign a signature, sign a PDF as PAdES, add a parallel signer)
    // take their messages and attribute OIDs from the base signer's hidden table: each job stops where
    // CmsSigner loads
    @Test
    void signingAFileStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        Path data = Files.write(dir.resolve("data.txt"), "signed".getBytes());
        // Every job here gets default SigningProperties; none sets anything on them. The stop is
        // expected in CmsSigner for all four signer classes.
        HiddenTables.assertStopsAt(CmsSigner.class.getName(), () -> new CmsSigner()
                .signFileWithProperties(data.toUri(), dir.resolve("data.p7s").toUri(), new SigningProperties()));
    }

    @Test
    void counterSigningStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        Path signature = Files.write(dir.resolve("data.p7s"), new byte[] {0x30, 0x00});
        // The countersigner is a different class, yet the stop is expected where CmsSigner loads,
        // not in its own class.
        HiddenTables.assertStopsAt(CmsSigner.class.getName(), () -> new CounterSigner().countersign(
                new TransportResource(signature.toUri()), new OutputData(dir.resolve("counter.p7s").toUri()),
                new SigningProperties()));
    }

    @Test
    void signingAPdfStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        // A header line and an end marker give a file that starts like a PDF.
        Path pdf = Files.write(dir.resolve("data.pdf"), "%PDF-1.4\n%%EOF\n".getBytes());
        HiddenTables.assertStopsAt(CmsSigner.class.getName(), () -> new PAdESSigner()
                .signFileWithProperties(pdf.toUri(), dir.resolve("signed.pdf").toUri(), new SigningProperties()));
    }

    @Test
    void parallelSigningStopsAtTheSignersHiddenTable(@TempDir Path dir) throws IOException {
        Path data = Files.write(dir.resolve("data.txt"), "signed".getBytes());
        // CmsSigner2 also stops at CmsSigner, not at its own class.
        HiddenTables.assertStopsAt(CmsSigner.class.getName(), () -> new CmsSigner2()
                .sign(data.toUri(), dir.resolve("data.p7s").toUri(), new SigningProperties()));
    }
}
