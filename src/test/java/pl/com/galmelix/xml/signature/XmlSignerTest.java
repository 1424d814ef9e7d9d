package pl.com.galmelix.xml.signature;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class XmlSignerTest {

    /** Signing a file with an enveloped signature stops when the signer fills its hidden message table. */
    @Test
    void signFileStopsAtTheSignersTable(@TempDir Path dir) throws Exception {
        // The input holds an empty Signature element for the enveloped form. The null third
        // argument is passed as it is.
        URI in = Files.writeString(dir.resolve("in.xml"), "<doc><Signature/></doc>").toUri();
        URI out = dir.resolve("out.xml").toUri();
        HiddenTable.assertStopsAt(XmlSigner.class.getName(), () -> new XmlSigner().signFile(in, out, null));
    }
}
