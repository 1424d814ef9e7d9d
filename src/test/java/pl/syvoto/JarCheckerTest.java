package pl.syvoto;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class JarCheckerTest {

    @Test
    void checkerFindsNoJarAtItsHiddenPathAndTheVerifierStopsAtItsHiddenCertificateNames(@TempDir Path dir) throws Exception {
        // With no arguments main opens a jar at its fixed path, and no such file exists here.
        assertThrows(FileNotFoundException.class, () -> JarChecker.main(new String[0]));
        JarFile jar = HiddenTable.unsignedJar(dir);
        // The verifier is driven directly with an unsigned jar, because main never gets as far as
        // opening one.
        assertStopsAt(JarCertVerifier.class.getName(), () -> {
            JarCertVerifier verifier = new JarCertVerifier();
            verifier.addJarFile(jar);
            verifier.collectCertificates(new ArrayList<>());
        });
    }
}
