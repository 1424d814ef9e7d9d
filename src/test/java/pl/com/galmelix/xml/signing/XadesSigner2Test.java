package pl.com.galmelix.xml.signing;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.digitalsignature.HiddenTables;

/**
 * 011's XAdES signer, which the signing facade makes for the XAdES forms: it sits on 001's
 * AbstractXadesSigner and 017's model, and stops where that base loads its hidden table.
 */
class XadesSigner2Test {

    @Test
    void signingAFileStopsAtItsBaseTable(@TempDir Path dir) throws Exception {
        Path data = Files.write(dir.resolve("data.xml"), "<data/>".getBytes());
        SigningProperties properties = new SigningProperties();
        // The form is set to XAdES_BES; the other properties keep their defaults.
        properties.setSignatureType(SignatureType.XAdES_BES);
        // The stop is expected in the base AbstractXadesSigner, not in XadesSigner2, since the
        // base class loads first.
        HiddenTables.assertStopsAt(AbstractXadesSigner.class.getName(), () -> new XadesSigner2()
                .signToFile(data.toUri(), dir.resolve("data.xades").toUri(), properties));
    }
}
