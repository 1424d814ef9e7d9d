/*
 * Upgrade task that, when the plugin has no crypto-provider settings file yet, creates it as an
 * XML configuration file and fills it with a template bundled on the classpath. An existing file
 * is left untouched, and rollback does nothing.
 */
package com.valdador.plugin.esignature.upgrade;

import com.valdador.plugin.esignature.util.PlusESignSpringContext;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.upgrader.change.task.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class CreatePlusESignatureConfigTask implements Task {
    /**
     * Identifier of the configuration file, always paired with the plugin key in the service calls
     * below.
     */
    private static final String SETTINGS_CRYPTOPROVIDERS_FILE_ID = "settings_cryptoproviders";

    /**
     * Empty, so rolling back the upgrade leaves in place any file that run created.
     */
    @Override
    public void rollback() {
    }

    @Override
    public void run() throws IOException {
        ConfigurationFileService configurationFileService = PlusESignSpringContext.getBean(ConfigurationFileService.class);
        Plugin plugin = PlusESignSpringContext.getBean(Plugin.class);

        // This check makes the task safe to rerun: a later run finds the file and skips both
        // creating it and overwriting its content.
        if (!configurationFileService.doesFileExist(plugin.getKey(), SETTINGS_CRYPTOPROVIDERS_FILE_ID)) {
            configurationFileService.createFile(plugin.getKey(), SETTINGS_CRYPTOPROVIDERS_FILE_ID, FileType.XML);
            String template = getSettingsCryptoprovidersTemplate();
            // The template text is encoded back to UTF-8 bytes, the same charset it was read with.
            configurationFileService.saveFile(plugin.getKey(), SETTINGS_CRYPTOPROVIDERS_FILE_ID, new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private String getSettingsCryptoprovidersTemplate() throws IOException {
        try (final InputStream in = getClass().getResourceAsStream("/template/settings_cryptoproviders.xml")) {
            // A missing template resource makes getResourceAsStream return null, and
            // requireNonNull then fails fast with a NullPointerException. The try-with-resources
            // block closes the stream.
            return IOUtils.toString(Objects.requireNonNull(in), StandardCharsets.UTF_8);
        }
    }
}
