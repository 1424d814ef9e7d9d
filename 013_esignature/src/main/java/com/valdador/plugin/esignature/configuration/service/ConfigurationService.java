/*
 * Builds the XML task list for signing and also lists and reads this plugin's configuration files.
 * prepareTaskListConfiguration drives the main path: it loads files from the source named in the
 * action configuration, totals their count and size, and asks ESignatureDocumentService for
 * per-file signature information. It then turns each entry into a map of placeholder replacements,
 * fills a bundled XML template through XmlManager, and replaces every $uuid_value marker with a
 * fresh ID. UUIDs, file summaries and signature entries are matched purely by list position. The
 * only state is the set of injected collaborators, all final.
 */
package com.valdador.plugin.esignature.configuration.service;

import com.valdador.plugin.esignature.configuration.dto.ActionConfiguration;
import com.valdador.plugin.esignature.configuration.dto.FilesNumberAndSizeProperties;
import com.valdador.plugin.esignature.configuration.dto.FilesWithDestinationDocumentClass;
import com.valdador.plugin.esignature.configuration.dto.PCMConfigurationFile;
import com.valdador.plugin.esignature.configuration.dto.SignatureFileInformation;
import com.valdador.plugin.esignature.configuration.dto.SummaryFileData;
import com.valdador.plugin.esignature.configuration.dto.TaskListData;
import com.valdador.plugin.esignature.document.enums.FilesDownloadingSource;
import com.valdador.plugin.esignature.document.service.ESignatureDocumentService;
import com.valdador.plugin.esignature.document.service.ReadingFileService;
import com.valdador.plugin.esignature.signature.enums.SignatureFormat;
import com.valdador.plugin.esignature.system.parameters.PluginSystemParameter;
import com.valdador.plugin.esignature.util.Base64Util;
import com.valdador.plugin.esignature.xml.XmlManager;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.search.CountedResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

@Service
public class ConfigurationService {

    private final Plugin plugin;
    private final ConfigurationFileService configurationFileService;
    private final ESignatureDocumentService eSignatureDocumentService;
    private final ReadingFileService readingFileService;
    private final XmlManager xmlManager;

    @Autowired
    public ConfigurationService(
            Plugin plugin,
            ConfigurationFileService configurationFileService,
            ESignatureDocumentService eSignatureDocumentService,
            ReadingFileService readingFileService,
            XmlManager xmlManager
    ) {
        this.plugin = plugin;
        this.configurationFileService = configurationFileService;
        this.eSignatureDocumentService = eSignatureDocumentService;
        this.readingFileService = readingFileService;
        this.xmlManager = xmlManager;
    }

    /**
     * Filters the plugin's readable configuration file ids by a case-insensitive substring match,
     * then cuts out one page. The returned count is the number of all matches, not the page size.
     */
    public CountedResult<PCMConfigurationFile> getConfigurationFiles(String query, Integer start, Integer limit) {
        String[] configurationFiles = configurationFileService.getAllReadableFilesIds(plugin.getKey());
        List<PCMConfigurationFile> resultList = Arrays.stream(configurationFiles)
                .filter(file -> file.toLowerCase().contains(query.toLowerCase()))
                .map(PCMConfigurationFile::new)
                .collect(Collectors.toList());
        // With 25 matches, start 20 and limit 10, this gives entries 20 to 24, since the end index
        // is capped at the list size.
        List<PCMConfigurationFile> resultsOnPage = resultList.subList(start, Math.min(resultList.size(), start + limit));
        return new CountedResult<>(resultList.size(), resultsOnPage);
    }

    @SneakyThrows
    public String readSettingsCryptoprovidersConfiguration(String configurationName) {
        try (InputStream stream = configurationFileService.readFile(plugin.getKey(), configurationName)) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }

    @SneakyThrows
    public TaskListData prepareTaskListConfiguration(ActionConfiguration config, String url) {
        List<FilesWithDestinationDocumentClass> filesWithDocumentClasses = readFilesFromSystem(config);
        FilesNumberAndSizeProperties filesProperties = buildFilesNumberAndSizeProperties(filesWithDocumentClasses);
        List<SignatureFileInformation> fileInformations = eSignatureDocumentService.buildSignatureFileInformationList(filesWithDocumentClasses, config);
        List<Map<String, String>> replacementData = prepareReplacementData(fileInformations, config, url);
        Document document = getXmlDocumentFromTemplate();
        xmlManager.modifyToArray(document, "TaskList", replacementData, config.getAutomaticInsertionOfGraphicElement(), config.getInsertImageFile());
        String taskListText = xmlManager.getStringFromDocument(document);
        List<String> uuids = generateUUIDs(fileInformations.size());
        taskListText = updateTaskListWithUUIDs(taskListText, uuids);
        return createTaskListData(taskListText, uuids, filesWithDocumentClasses, filesProperties);
    }

    /**
     * Counts every file across all groups and sums their byte sizes; an empty list gives 0 files
     * and 0.0 MB.
     */
    public FilesNumberAndSizeProperties buildFilesNumberAndSizeProperties(List<FilesWithDestinationDocumentClass> filesWithDocumentClasses) {
        int numberOfFiles = 0;
        long sizeOfFiles = 0L;
        for (FilesWithDestinationDocumentClass filesWithDestinationDocumentClass : filesWithDocumentClasses) {
            for (WfFile wfFile : filesWithDestinationDocumentClass.getWfFiles()) {
                numberOfFiles++;
                sizeOfFiles += wfFile.getSize();
            }
        }
        // Converts bytes to MB rounded to two decimals, e.g. 1,500,000 bytes is 1.4305 MB, which
        // becomes 143.05 after scaling, rounds to 143 and ends as 1.43.
        double calculatedSizeOfFilesInMB = Math.round((sizeOfFiles / (1024.0 * 1024.0)) * 100.0) / 100.0;
        return FilesNumberAndSizeProperties
                .builder()
                .numberOfFiles(numberOfFiles)
                .sizeOfFilesMB(calculatedSizeOfFilesInMB)
                .exceedsSpecifiedNumberOfFilesLimit(numberOfFiles > SystemProperties.getLong(PluginSystemParameter.MAXIMUM_NUMBER_OF_FILES.getKey()))
                .exceedsSpecifiedSizeOfFilesLimitMB(calculatedSizeOfFilesInMB > SystemProperties.getLong(PluginSystemParameter.MAXIMUM_SIZE_OF_FILES.getKey()) || calculatedSizeOfFilesInMB > 40)
                .build();
    }

    /**
     * Picks the reader from the configured source name. Enum valueOf throws
     * IllegalArgumentException for a name that isn't a constant, and a constant not handled below
     * leaves the empty list.
     */
    public List<FilesWithDestinationDocumentClass> readFilesFromSystem(ActionConfiguration config) {
        List<FilesWithDestinationDocumentClass> wfFiles = new ArrayList<>();
        switch (FilesDownloadingSource.valueOf(config.getFilesDownloadingSource())) {
            case PROCESS:
                wfFiles =  readingFileService.readFilesFromProcess(config.getProcessId(), config.getProcessAndFileIdsDocumentClassesMapping());
                break;
            case ARCHIVE:
                wfFiles =  readingFileService.readFilesFromArchive(config.getDocumentClassArchive(), config.getIndexesFilter(), config.getDocumentClassToSave());
                break;
            case FILEIDS:
                wfFiles =  readingFileService.readSelectedFilesByIds(config.getFileIds(), config.getProcessAndFileIdsDocumentClassesMapping());
                break;
        }
        return wfFiles;
    }

    /**
     * Builds one replacement map per signature entry, keyed by the template's placeholder names.
     */
    private List<Map<String, String>> prepareReplacementData(List<SignatureFileInformation> fileInformations, ActionConfiguration
            config, String url) throws IOException {
        String endpoint = getSaveSignatureEndpoint(url);
        String signatureFormat = SignatureFormat.valueOf(config.getSignatureFormat()).getFormat();
        // The image is read and encoded once, outside the per-file loop. When no image is
        // inserted, an empty string is used.
        String encodedGraphicsContent = config.getInsertImageFile() ? getEncodedGraphicsContent(config.getImageFileConfiguration().getPathToImageFile()) : "";
        return fileInformations.stream()
                .map((fileInfo) -> {
                    Map<String, String> replacementMap = new HashMap<>();
                    replacementMap.put("$signature_format", signatureFormat);
                    String encodedFileContent = eSignatureDocumentService.getEncodedFileContent(fileInfo.getSourceFileId());
                    replacementMap.put("$encoded_file_content", encodedFileContent);
                    String encodedFileInformation = encodeFileInformation(fileInfo);
                    // The callback URL carries the Base64 of the entry's JSON, so the save
                    // endpoint receives the file details in its query string.
                    replacementMap.put("$url_value", endpoint + encodedFileInformation);
                    // Placement keys are added only when automatic insertion is on. The image
                    // content is added only when an image file is also requested.
                    if (config.getAutomaticInsertionOfGraphicElement()) {
                        if (config.getInsertImageFile()) {
                            replacementMap.put("$encoded_graphics_content", encodedGraphicsContent);
                        }
                        replacementMap.put("$page_number", config.getImageFileConfiguration().getDocumentPageNumber());
                        replacementMap.put("$distance_from_the_left_edge", config.getImageFileConfiguration().getDistanceFromTheLeftEdge().toString());
                        replacementMap.put("$distance_from_the_bottom_edge", config.getImageFileConfiguration().getDistanceFromTheBottomEdge().toString());
                        replacementMap.put("$height", config.getImageFileConfiguration().getGraphicElementHeight().toString());
                        replacementMap.put("$width", config.getImageFileConfiguration().getGraphicElementWidth().toString());
                    }
                    return replacementMap;
                })
                .collect(Collectors.toList());
    }

    /**
     * Keeps everything before the last "config" in the URL, e.g. "/a/b/config/list" becomes
     * "/a/b/document/save?fileInformation=". The URL must contain "config", or substring gets
     * index -1 and throws.
     */
    private String getSaveSignatureEndpoint(String url) {
        String pluginPath = url.substring(0, url.lastIndexOf("config"));
        return pluginPath + "document/save?fileInformation=";
    }

    @SneakyThrows
    public String encodeFileInformation(SignatureFileInformation fileInformation) {
        String fileInformationText = ESignatureDocumentService.OBJECT_MAPPER.writeValueAsString(fileInformation);
        return Base64Util.encodeBytesToBase64(fileInformationText.getBytes(StandardCharsets.UTF_8));
    }

    @SneakyThrows
    private Document getXmlDocumentFromTemplate() {
        try (InputStream stream = this.getClass().getResourceAsStream("/template/task_list.xml")) {
            return xmlManager.loadXmlDocumentFromInputStream(stream);
        }
    }

    private String getEncodedGraphicsContent(String filePath) throws IOException {
        byte[] fileContent;
        // "DEFAULT_IMAGE" selects the bundled image. Any other value is read by its file name from the
        // bundled images folder.
        if (filePath.equals("DEFAULT_IMAGE")) {
            fileContent = IOUtils.toByteArray(Objects.requireNonNull(getClass().getResourceAsStream("/resources/images/pdfGraphicSymbol.jpg")));
        } else {
            // Only the last path segment is used, so "/x/y/stamp.png" reads "stamp.png". A missing
            // resource makes requireNonNull throw NullPointerException.
            fileContent = IOUtils.toByteArray(Objects.requireNonNull(getClass().getResourceAsStream("/resources/images/" + new File(filePath).getName())));
        }
        return Base64Util.encodeBytesToBase64(fileContent);
    }

    private String updateTaskListWithUUIDs(String taskList, List<String> uuids) {
        // The dollar sign is escaped because split takes a regex. For example,
        // "a$uuid_valueb$uuid_valuec" splits into a, b and c and is rebuilt as a, id0, b, id1, c.
        // split drops trailing empty strings, so a marker at the very end of the text disappears
        // with no ID added.
        String[] taskListChunks = taskList.split("\\$uuid_value");
        StringBuilder sb = new StringBuilder(taskListChunks[0]);
        for (int i = 1; i < taskListChunks.length; i++) {
            // The i-th marker gets the (i-1)-th UUID, so there must be at least as many UUIDs as
            // markers.
            sb.append(uuids.get(i - 1));
            sb.append(taskListChunks[i]);
        }
        return sb.toString();
    }

    private List<String> generateUUIDs(int size) {
        // Returns size IDs, each "ID-" followed by a random UUID string.
        return IntStream.range(0, size)
                .boxed()
                .map(i -> "ID-" + UUID.randomUUID())
                .collect(Collectors.toList());
    }

    private TaskListData createTaskListData(String taskListText, List<String> uuids, List<FilesWithDestinationDocumentClass> filesWithDocumentClasses, FilesNumberAndSizeProperties filesProperties) {
        // Flattens the files of all groups in their original order, so that position i lines up
        // with the i-th UUID.
        List<WfFile> wfFiles = filesWithDocumentClasses
                .stream()
                .flatMap(filesWithDocumentClass -> filesWithDocumentClass.getWfFiles().stream())
                .collect(Collectors.toList());
        // Builds one summary per UUID; the file list must have at least as many entries as there
        // are UUIDs.
        List<SummaryFileData> summaryFileDataList = IntStream.range(0, uuids.size())
                .boxed()
                .map(i -> SummaryFileData.builder()
                        .uuid(uuids.get(i))
                        .fileId(wfFiles.get(i).getId())
                        .fileName(wfFiles.get(i).getFileName())
                        .build()
                )
                .collect(Collectors.toList());
        return TaskListData.builder()
                .taskListXml(taskListText)
                .summaryFileDataList(summaryFileDataList)
                .filesNumberAndSizeProperties(filesProperties)
                .build();
    }
}
