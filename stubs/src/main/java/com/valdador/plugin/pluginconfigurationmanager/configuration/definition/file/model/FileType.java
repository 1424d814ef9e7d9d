package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model;

/**
 * Stand-in for the plug-in configuration manager's file types (host of 013_esignature).
 */
public enum FileType {
    XML
}
