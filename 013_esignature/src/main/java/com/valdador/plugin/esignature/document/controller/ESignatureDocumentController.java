/*
 * Spring MVC controller under /document that exposes one POST endpoint for storing a signature
 * file and several GET lookups, all returning response bodies. Saving decodes the file-information
 * string, passes it with the signature to the document service for archiving, and then hands the
 * activity id, source file id and new file id back to that service. The GET endpoints mostly pass
 * query, start and limit to the document service or to the combo-box service, which receives every
 * constant of an enum. The two injected services are the controller's only state.
 */
package com.valdador.plugin.esignature.document.controller;

import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.service.ComboBoxElementService;
import com.valdador.plugin.esignature.configuration.dto.SignatureFileInformation;
import com.valdador.plugin.esignature.configuration.dto.SourceAndDestinationFileIdPair;
import com.valdador.plugin.esignature.document.dto.DocumentClassDto;
import com.valdador.plugin.esignature.document.dto.DocumentClassIndexDto;
import com.valdador.plugin.esignature.document.enums.FilesDownloadingSource;
import com.valdador.plugin.esignature.document.enums.SavingSigningInformationMode;
import com.valdador.plugin.esignature.document.service.ESignatureDocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/document")
public class ESignatureDocumentController {

    private static final Logger log = LoggerFactory.getLogger(ESignatureDocumentController.class);

    /**
     * Final and set only in the constructor, so every request shares these two service instances.
     */
    private final ESignatureDocumentService eSignatureDocumentService;
    private final ComboBoxElementService comboBoxElementService;

    @Autowired
    public ESignatureDocumentController(ESignatureDocumentService eSignatureDocumentService,
                                        ComboBoxElementService comboBoxElementService) {
        this.eSignatureDocumentService = eSignatureDocumentService;
        this.comboBoxElementService = comboBoxElementService;
    }

    /**
     * Never throws to the client. Each outcome becomes a RestResult whose flag says success, and
     * failures carry errorMessage. The order is to decode first, archive second, and record file
     * ids only once a document exists.
     */
    @RequestMapping(value = "save", method = RequestMethod.POST)
    @ResponseBody
    public RestResult saveFileInArchive(@RequestParam(value = "signature") String signature, @RequestParam(value = "fileInformation") String fileInformation) {
        // Base text for all failures. Each catch appends its own suffix, so an IOException yields
        // the base plus " Failed to deserialize (convert) ...".
        String errorMessage = "An error occurred while trying to save the signature file to the PlusWorkflow archive.";
        try {
            SignatureFileInformation decodedFileInformation = eSignatureDocumentService.decodeSignatureFileInformation(fileInformation);
            WfDocument document = eSignatureDocumentService.addSignatureFileToArchive(signature,decodedFileInformation);
            // A null document ends the request here with no log entry, and no file ids are
            // recorded.
            if(document==null) {
                return new RestResult(false, errorMessage+" WfDocument object is null.");
            }

            // This runs only after archiving succeeded. An exception here falls to the generic
            // catch even though the document is already in the archive.
            eSignatureDocumentService.addValueToActivitiesWithFileIdsMap(decodedFileInformation.getActivityId(),
                    decodedFileInformation.getSourceFileId(),
                    document.getFile().getId());

            log.debug("A signature file '"+ document.getFile().getFileName() + "' was added to the archive with document id "
                    +document.getId()+" and file id "+document.getFile().getId());

            return new RestResult(true);
        }
        catch(IOException e) {
            errorMessage+=" Failed to deserialize (convert) a JSON string to SignatureFileInformation java object";
            log.error(errorMessage,e);
        }
        catch(Exception e) {
            errorMessage+=" Failed to add file as new version.";
            log.error(errorMessage,e);
        }
        // Reached only after one of the catches has logged and extended errorMessage.
        return new RestResult(false, errorMessage);
    }

    /**
     * activityId is a required query parameter. The service's list is returned as the body
     * unchanged.
     */
    @RequestMapping(value = "sourceAndDestinationFileIds", method = RequestMethod.GET)
    @ResponseBody
    public List<SourceAndDestinationFileIdPair> getSourceAndDestinationFileIdPairs(@RequestParam String activityId) {
        return eSignatureDocumentService.getSourceAndDestinationFileIdPairs(activityId);
    }

    @RequestMapping(value="filesDownloadingSource", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ComboBoxElementDto> getFilesDownloadingSourceList(@RequestParam String query,
                                                                           @RequestParam Integer start,
                                                                           @RequestParam Integer limit) {
        // values() hands over every constant of the enum, and the service applies query, start and
        // limit to them. The savingSigningInformationMode endpoint below works the same way with
        // another enum.
        return comboBoxElementService.getElementList(query, start, limit, FilesDownloadingSource.values());
    }

    @RequestMapping(value="docClasses", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<DocumentClassDto> getDocumentClassList(@RequestParam String query,
                                                                @RequestParam Integer start,
                                                                @RequestParam Integer limit) {
        // Unlike the enum-backed lists, document classes come from the document service rather
        // than from the combo-box service.
        return eSignatureDocumentService.getDocumentClasses(query, start, limit);
    }

    /**
     * The class name comes from the last path segment, not from a query parameter.
     */
    @RequestMapping(value="docClass/{documentClassName}", method=RequestMethod.GET)
    @ResponseBody
    public DocumentClassDto getDocumentClassByName(@PathVariable(value = "documentClassName") String documentClassName) {
        return eSignatureDocumentService.getDocumentClassByName(documentClassName);
    }

    @RequestMapping(value="documentClassIndexList/{documentClassName}", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<DocumentClassIndexDto> getDocumentClassIndexList(@PathVariable(value = "documentClassName") String docClassName,
                                                                          @RequestParam String query,
                                                                          @RequestParam Integer start,
                                                                          @RequestParam Integer limit){
        return eSignatureDocumentService.getDocumentClassIndexes(docClassName, query, start, limit);
    }

    @RequestMapping(value="savingSigningInformationMode", method = RequestMethod.GET)
    @ResponseBody
    public CountedResult<ComboBoxElementDto> getSavingSigningInformationModeList(@RequestParam String query,
                                                                                 @RequestParam Integer start,
                                                                                 @RequestParam Integer limit) {
        return comboBoxElementService.getElementList(query, start, limit, SavingSigningInformationMode.values());
    }
}
