/*
 * Serves JSON endpoints under /config, each passing its input straight to the configuration
 * service. They list configuration files as a query-filtered, paged result, return the settings
 * text of a named cryptoprovider configuration, and turn a posted action configuration plus the
 * request URL into task list data. The controller holds no state beyond the injected service.
 */
package com.valdador.plugin.esignature.configuration.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.valdador.plugin.esignature.configuration.dto.ActionConfiguration;
import com.valdador.plugin.esignature.configuration.dto.PCMConfigurationFile;
import com.valdador.plugin.esignature.configuration.dto.TaskListData;
import com.valdador.plugin.esignature.configuration.service.ConfigurationService;
import com.valdador.pwfl.search.CountedResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/config")
public class ConfigurationController {

    private final ConfigurationService configurationService;

    /**
     * The service is supplied through constructor injection and kept final.
     */
    @Autowired
    public ConfigurationController(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * query, start and limit are all required request parameters, so Spring rejects a request
     * missing any of them before this method runs.
     */
    @RequestMapping(value = "configurationFiles", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<PCMConfigurationFile> getConfigurationFileList(
            @RequestParam String query,
            @RequestParam Integer start,
            @RequestParam Integer limit) {
        return configurationService.getConfigurationFiles(query, start, limit);
    }

    /**
     * The string from the service is written as the response body as is, not wrapped in JSON.
     */
    @RequestMapping(value = "settingsCryptoproviders", method = RequestMethod.GET)
    @ResponseBody
    public String getSettingsCryptoprovidersConfig(@RequestParam String configurationName) {
        return configurationService.readSettingsCryptoprovidersConfiguration(configurationName);
    }

    /**
     * Only accepts JSON bodies, which are bound into an ActionConfiguration.
     */
    @RequestMapping(value = "prepareTaskList", method = RequestMethod.POST, consumes = APPLICATION_JSON_VALUE)
    @ResponseBody
    public TaskListData prepareTaskListConfig(
            @RequestBody ActionConfiguration config,
            HttpServletRequest request)  {
        // getRequestURL yields scheme, host, port and path without the query string, and that
        // value is handed to the service with the configuration.
        String url = request.getRequestURL().toString();

        return configurationService.prepareTaskListConfiguration(config, url);
    }

}
