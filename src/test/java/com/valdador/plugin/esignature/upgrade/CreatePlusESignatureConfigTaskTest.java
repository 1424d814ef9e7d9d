package com.valdador.plugin.esignature.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.plugin.esignature.PlatformHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CreatePlusESignatureConfigTaskTest {

    @Test
    void createsTheCryptoProviderSettingsFromTheTemplateOnlyWhenMissing() throws Exception {
        PlatformHost host = new PlatformHost();
        // The first run creates settings_cryptoproviders from the template, which holds a
        // HardwareProvider element.
        new CreatePlusESignatureConfigTask().run();
        String settings = host.get("config/settingsCryptoproviders?configurationName=settings_cryptoproviders");
        assertTrue(settings.contains("<HardwareProvider>"), settings);

        host.configurationFiles.saveFile(host.plugin.getKey(), "settings_cryptoproviders",
                new ByteArrayInputStream("<Settings/>".getBytes(StandardCharsets.UTF_8)));
        // A second run must keep the changed file, since it only creates the file when missing.
        new CreatePlusESignatureConfigTask().run();
        assertEquals("<Settings/>", host.get("config/settingsCryptoproviders?configurationName=settings_cryptoproviders"));
    }
}
