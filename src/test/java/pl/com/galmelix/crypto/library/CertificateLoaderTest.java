package pl.com.galmelix.crypto.library;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class CertificateLoaderTest {

    // 012's settings name the SoftHSM token: the engine reads its certificates through the
    // loader, which asks the provider manager for them; its string table is hidden
    @Test
    void readingTheCertificatesStopsAtTheProviderManagersHiddenStringTable() throws Exception {
        // The settings are read from the test classpath as UTF-8. If the resource is missing, this
        // line fails with a NullPointerException.
        String settings = new String(CertificateLoaderTest.class.getResourceAsStream("/settings.xml").readAllBytes(),
                StandardCharsets.UTF_8);
        TaskProcessor processor = new TaskProcessor(settings);
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.provider.ProviderManager",
                () -> processor.readCertificates(null, null, false));
    }
}
