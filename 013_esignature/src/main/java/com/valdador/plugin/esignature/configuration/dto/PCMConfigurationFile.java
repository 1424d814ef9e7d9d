package com.valdador.plugin.esignature.configuration.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A configuration file of the plug-in in the plug-in configuration manager, by its id.
 */
@AllArgsConstructor
@Getter
public class PCMConfigurationFile {
    /**
     * Set once by the all-arguments constructor; there is no setter.
     */
    private String id;
}
