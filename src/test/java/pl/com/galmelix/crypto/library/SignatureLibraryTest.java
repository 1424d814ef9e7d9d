package pl.com.galmelix.crypto.library;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

/** The SDK facades (006 SignatureLibrary/SignatureEngine, 035 CryptoLibrary) and the tools on them. */
class SignatureLibraryTest {

    /**
     * Every test reads the same classpath settings. If the resource is missing, this fails with a
     * NullPointerException.
     */
    private static String settings() throws Exception {
        return new String(SignatureLibraryTest.class.getResourceAsStream("/settings.xml").readAllBytes(), StandardCharsets.UTF_8);
    }

    // its main reads the settings file and makes the facade on it
    @Test
    void facadeStopsAtItsTable(@TempDir Path dir) throws Exception {
        // main takes a file path rather than XML text, so the settings are written to a temporary
        // file and its path is passed as the only argument.
        String settings = Files.writeString(dir.resolve("settings.xml"), settings()).toString();
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.SignatureLibrary",
                () -> SignatureLibrary.main(new String[] {settings}));
    }

    @Test
    void engineStopsAtItsTable() throws Exception {
        String settings = settings();
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.SignatureEngine", () -> new SignatureEngine(settings));
    }

    // the applet's static wrapper: the bridge creates it and asks whether the engine is up
    @Test
    void appletWrapperStopsAtItsTable() {
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.CryptoLibrary", () -> new CryptoLibrary().isInitialized());
    }

    // 006's wrapper of the same kind, over SignatureEngine: the engine is made on the first call
    @Test
    void engineWrapperStopsAtItsTable() throws Exception {
        String settings = settings();
        // getInstance is static, so this first call loads LibraryFacade before any engine is made.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.LibraryFacade", () -> LibraryFacade.getInstance(settings));
    }

    // the test-bench mains of 006, 036 and 037 start and stop at their own tables, before the facade
    @Test
    void toolsStopAtTheirTables() {
        // Each tool gets no arguments and is checked against its own class. A failed check throws,
        // so the tools after it are not checked.
        String[] none = new String[0];
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.KeyFileEncoder", () -> KeyFileEncoder.main(none));
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.Base64Exporter", () -> Base64Exporter.main(none));
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.Base64FileEncoder", () -> Base64FileEncoder.main(none));
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.CertFileEncoder", () -> CertFileEncoder.main(none));
    }
}
