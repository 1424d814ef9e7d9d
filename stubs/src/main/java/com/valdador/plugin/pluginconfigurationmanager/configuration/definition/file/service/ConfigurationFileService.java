package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the workflow platform's plug-in configuration manager (host of 013_esignature):
 * configuration files per plug-in key, kept in memory, all readable. A file is created empty, then
 * saved.
 */
public class ConfigurationFileService {

    private final Map<String, Map<String, byte[]>> files = new HashMap<>();

    public String[] getAllReadableFilesIds(String pluginKey) {
        return pluginFiles(pluginKey).keySet().toArray(new String[0]);
    }

    public boolean doesFileExist(String pluginKey, String fileId) {
        return pluginFiles(pluginKey).containsKey(fileId);
    }

    public void createFile(String pluginKey, String fileId, FileType type) {
        if (pluginFiles(pluginKey).putIfAbsent(fileId, new byte[0]) != null) {
            throw new IllegalStateException("Configuration file " + fileId + " already exists");
        }
    }

    public void saveFile(String pluginKey, String fileId, InputStream content) throws IOException {
        if (!doesFileExist(pluginKey, fileId)) {
            throw new IllegalArgumentException("No configuration file " + fileId);
        }
        pluginFiles(pluginKey).put(fileId, content.readAllBytes());
    }

    public InputStream readFile(String pluginKey, String fileId) {
        byte[] content = pluginFiles(pluginKey).get(fileId);
        if (content == null) {
            throw new IllegalArgumentException("No configuration file " + fileId);
        }
        return new ByteArrayInputStream(content);
    }

    private Map<String, byte[]> pluginFiles(String pluginKey) {
        return files.computeIfAbsent(pluginKey, k -> new LinkedHashMap<>());
    }
}
