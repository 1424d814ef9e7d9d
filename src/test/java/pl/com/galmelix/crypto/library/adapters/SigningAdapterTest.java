package pl.com.galmelix.crypto.library.adapters;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;

class SigningAdapterTest {

    /**
     * The signing facade as its callers make it (the task-list controllers, the CLI, the exporters):
     * signing a file as XAdES-BES stops where the facade loads its hidden message table, before it
     * dispatches to a signer.
     */
    @Test
    void signingAFileStopsAtTheFacadesTable(@TempDir Path dir) throws Exception {
        // Only the file's existence matters here; the test checks where the run stops, not what
        // would be signed.
        Path data = Files.write(dir.resolve("data.xml"), "<data/>".getBytes());
        SigningProperties properties = new SigningProperties();
        properties.setSignatureType(SignatureType.XAdES_BES);
        // The null argument and the output URI matter only if the run gets past the facade's
        // class, which this test expects it not to.
        HiddenTables.assertStopsAt(SigningAdapter.class.getName(), () -> new SigningAdapter(null)
                .createSignature(data.toUri(), dir.resolve("data.xades").toUri(), properties));
    }
}
