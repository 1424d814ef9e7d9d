package pl.alveto;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class JarCheckerTest {

    @Test
    void checkerStopsAtItsHiddenJarPathAndTheVerifierAtItsHiddenCertificateNames(@TempDir Path dir) throws Exception {
        // The checker is started from main with no arguments; the verifier must stop while
        // collecting the certificates of an unsigned jar.
        assertStopsAt(JarChecker.class.getName(), () -> JarChecker.main(new String[0]));
        JarFile jar = HiddenTable.unsignedJar(dir);
        assertStopsAt(JarSignatureVerifier.class.getName(), () -> {
            JarSignatureVerifier verifier = new JarSignatureVerifier();
            verifier.addJarFile(jar);
            verifier.collectCertificates(new ArrayList<>());
        });
    }
}
