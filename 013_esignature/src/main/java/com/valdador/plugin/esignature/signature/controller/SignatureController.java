/*
 * Serves the option lists for the signature version and format combo boxes under /signature as GET
 * responses with JSON-style bodies. Each handler picks a set of enum constants and forwards them,
 * together with the unchanged query, start and limit values, to ComboBoxElementService, which
 * builds the counted result. The formats/{version} handler narrows the formats to those whose
 * version label equals the chosen version's label.
 */
package com.valdador.plugin.esignature.signature.controller;

import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.service.ComboBoxElementService;
import com.valdador.plugin.esignature.signature.enums.SignatureFormat;
import com.valdador.plugin.esignature.signature.enums.SignatureVersion;
import com.valdador.pwfl.search.CountedResult;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/signature")
public class SignatureController {

    private final ComboBoxElementService comboBoxElementService;

    @Autowired
    public SignatureController(ComboBoxElementService comboBoxElementService) {
        this.comboBoxElementService = comboBoxElementService;
    }

    @RequestMapping(value = "versions", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ComboBoxElementDto> getSignatureVersionList(@RequestParam String query,
                                                                     @RequestParam Integer start,
                                                                     @RequestParam Integer limit) {
        return comboBoxElementService.getElementList(query, start, limit, SignatureVersion.values());
    }

    @RequestMapping(value = "allFormats", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ComboBoxElementDto> getSignatureAllFormatList(@RequestParam String query,
                                                                       @RequestParam Integer start,
                                                                       @RequestParam Integer limit) {
        // Offers every format constant regardless of version.
        return comboBoxElementService.getElementList(query, start, limit, SignatureFormat.values());
    }

    @RequestMapping(value = "formats/{version}", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ComboBoxElementDto> getSignatureFormatList(@PathVariable("version") String signatureVersion,
                                                                    @RequestParam String query,
                                                                    @RequestParam Integer start,
                                                                    @RequestParam Integer limit) {
        // The path segment must be a SignatureVersion constant name such as LTV_A, which is the
        // value SignatureVersion.build puts in each option, not its label LTV/A. Any other text
        // makes valueOf throw IllegalArgumentException.
        SignatureFormat[] formatsByVersion = getFormatsByVersion(SignatureVersion.valueOf(signatureVersion));
        return comboBoxElementService.getElementList(query, start, limit, formatsByVersion);
    }

    /**
     * Matches on the version label strings, so LTV_A selects the six formats labelled LTV/A, BES
     * selects seven and T selects eight. The result keeps the declaration order of
     * SignatureFormat.
     */
    private SignatureFormat[] getFormatsByVersion(SignatureVersion signatureVersion) {
        return Arrays.stream(SignatureFormat.values())
                .filter(format -> format.getVersion().equals(signatureVersion.getVersion()))
                .toArray(SignatureFormat[]::new);
    }
}
