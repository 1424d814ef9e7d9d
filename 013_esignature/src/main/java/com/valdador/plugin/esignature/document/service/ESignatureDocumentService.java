/*
 * Stores signed files in the document archive and supports the configuration screens and the
 * signing flow around them. buildSignatureFileInformationList turns the selected files and an
 * action configuration into one SignatureFileInformation per file. That information travels
 * Base64-encoded JSON and is read back by decodeSignatureFileInformation, which fills in keyword
 * placeholders. addSignatureFileToArchive then stores the decoded signature as a new document or a
 * new file version, and can attach it to a process and run archive actions. A synchronized
 * in-memory map records source and destination file id pairs per activity until they are read once
 * and removed.
 */
package com.valdador.plugin.esignature.document.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.plusmpm.util.documents.DocumentEventTypes;
import com.valdador.plugin.esignature.configuration.dto.ActionConfiguration;
import com.valdador.plugin.esignature.configuration.dto.FilesWithDestinationDocumentClass;
import com.valdador.plugin.esignature.configuration.dto.SignatureFileInformation;
import com.valdador.plugin.esignature.configuration.dto.SourceAndDestinationFileIdPair;
import com.valdador.plugin.esignature.document.dto.DocumentClassDto;
import com.valdador.plugin.esignature.document.dto.DocumentClassIndexDto;
import com.valdador.plugin.esignature.document.dto.ProcessAndFileIdsIndexesMapping;
import com.valdador.plugin.esignature.document.enums.FilesDownloadingSource;
import com.valdador.plugin.esignature.signature.enums.SignatureFormat;
import com.valdador.plugin.esignature.util.Base64Util;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.search.CountedResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ESignatureDocumentService {

    /**
     * Shared Jackson mapper that decodeSignatureFileInformation uses to read the decoded JSON
     * bytes into SignatureFileInformation.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final FileService fileService;
    private final DocumentService documentService;
    private final DocumentClassService docClassService;
    private final DocumentClassActionService documentClassActionService;
    /**
     * Pairs recorded per activity id; reads and writes happen only inside the two synchronized
     * methods, so concurrent callers never interleave on this map.
     */
    private final Map<String, List<SourceAndDestinationFileIdPair>> activitiesWithFileIds = new HashMap<>();

    @Autowired
    public ESignatureDocumentService(FileService fileService, DocumentService documentService, DocumentClassService docClassService, DocumentClassActionService documentClassActionService) {
        this.fileService = fileService;
	    this.documentService = documentService;
		this.docClassService = docClassService;
		this.documentClassActionService = documentClassActionService;
	}

    /**
     * Builds the document definition first, then either checks it in over the source file or adds
     * it as a separate document. Archive actions run on whichever document results.
     */
    public WfDocument addSignatureFileToArchive(String signature, SignatureFileInformation fileInformation) throws Exception {
        DocumentDefinition documentDefinition = createDocumentDefinition(signature, fileInformation);
        WfDocument document;

        // Boolean.TRUE.equals makes a null flag count as false, here and in the two flag checks
        // below.
        if (Boolean.TRUE.equals(fileInformation.getSaveAsNewVersion())) {
            Long newestFileVersionId = addFileAsNewVersion(documentDefinition, fileInformation.getSourceFileId(), fileInformation.getUserName());
            // checkIn returns the id of the newest file version, and that id is used to load the
            // document that is returned.
            document = documentService.getDocument(newestFileVersionId);
        } else {
            document = documentService.addDocument(documentDefinition);
            // Attaching to a process happens only on the new-document path; a new version keeps
            // the source file's existing links.
            if (Boolean.TRUE.equals(fileInformation.getAddDocumentToProcess())) {
                documentService.attachDocumentToProcess(document, fileInformation.getUserName(), fileInformation.getProcessId(), fileInformation.getActivityId());
            }
        }

        if (Boolean.TRUE.equals(fileInformation.getExecuteArchiveActions())) {
            executeDocumentClassActions(document);
        }
        return document;
    }

    /**
     * Replaces the content of an existing archive file by check-out and check-in, and returns the
     * id that checkIn gives back.
     */
    private Long addFileAsNewVersion(DocumentDefinition documentDefinition, Long fileId, String userName) throws Exception {
        final String currentDocState = fileService.getVersionForFile(fileId).getState();

        // A file already in edit state has its check-out cancelled first, so the checkOut below is
        // made under the given user.
        if (currentDocState.equals(WfFileVersion.State.STATE_EDIT.toString())) {
            fileService.cancelCheckOut(fileId);
        }

        fileService.checkOut(fileId, userName);

        return fileService.checkIn(documentDefinition, fileId, "");
    }

    @SneakyThrows
    public String getEncodedFileContent(Long fileId) {
        try (InputStream stream = fileService.getFileInputStream(fileId)){
            byte[] bytes = IOUtils.toByteArray(stream);
            return Base64Util.encodeBytesToBase64(bytes);
        }
    }

    /**
     * A numeric query is treated as a class id and returns at most that one class. Any other
     * query, or a blank one, filters all classes by case-insensitive name substring, sorts them by
     * name and returns one page.
     */
    public CountedResult<DocumentClassDto> getDocumentClasses(String query, Integer start, Integer limit) {
		if (StringUtils.isNumeric(query)) {
			DocumentClass documentClass = docClassService.get(Long.parseLong(query));
			if (documentClass != null) {
				DocumentClassDto documentClassDto = DocumentClassDto.builder().id(documentClass.getId()).name(documentClass.getName()).build();
				return new CountedResult<>(1L, Collections.singletonList(documentClassDto));
			}
			return new CountedResult<>();
		}

		final List<DocumentClass> documentClasses = docClassService.getAll().stream()
				.filter(documentClassItem -> StringUtils.isBlank(query) || documentClassItem.getName().toLowerCase().contains(query.toLowerCase()))
				.sorted(Comparator.comparing(DocumentClass::getName))
				.collect(Collectors.toList());

		List<DocumentClassDto> documentClassesDto = documentClasses.stream().map(documentClassItem -> new DocumentClassDto(documentClassItem.getId(), documentClassItem.getName())).collect(Collectors.toList());

		CountedResult<DocumentClassDto> result = new CountedResult<>();
		// Example: 25 matches with start 20 and limit 10 give subList(20, 25); start 25 gives an
		// empty page. The total is the full match count in every case.
		if (documentClassesDto.size() >= start) {
			result.setData(documentClassesDto.subList(start, Integer.min(start + limit, documentClassesDto.size())));
		} else {
			result.setData(Collections.emptyList());
		}
		result.setTotal(documentClassesDto.size());
		return result;
	}

	public DocumentClassDto getDocumentClassByName(String documentClassName) {
		DocumentClass documentClass = docClassService.getDocumentClass(documentClassName);
		if (documentClass == null) {
			return null;
		}
		return new DocumentClassDto(documentClass.getId(), documentClass.getName());
	}

	/**
	 * Looks the class up by name first and falls back to reading the name as a numeric id, loading
	 * its indexes in both cases.
	 */
	public CountedResult<DocumentClassIndexDto> getDocumentClassIndexes(String docClassName, String query, Integer start, Integer limit) {
		DocumentClass documentClass = docClassService.getDocumentClass(docClassName, "indexes");
		try {
			if (documentClass == null) {
				documentClass = docClassService.get(Long.parseLong(docClassName), "indexes");
			}
		} catch (Exception e) {
			List<DocumentClassIndexDto> dataError = new ArrayList<>();
			DocumentClassIndexDto documentClassIndex = DocumentClassIndexDto.builder().name("").type("Server error").build();
			dataError.add(documentClassIndex);
			return new CountedResult<>((long) dataError.size(), dataError);
		}

		Set<DocumentClassIndex> indexes = documentClass.getIndexes();
		List<DocumentClassIndexDto> tempDocumentClassIndexes = new ArrayList<>();

		for (DocumentClassIndex documentClassIndex : indexes) {
			DocumentClassIndexDto documentClassIndexDto = DocumentClassIndexDto.builder().id(documentClassIndex.getId())
					.name(documentClassIndex.getName()).type(documentClassIndex.getType().toString())
					.build();

			tempDocumentClassIndexes.add(documentClassIndexDto);
		}
		// An index matches when the query appears, ignoring case, in its name or in its id as
		// text; for example, query "1" matches ids 1, 10 and 21.
		List<DocumentClassIndexDto> resultList = tempDocumentClassIndexes.stream()
				.filter(index -> index.getName().toLowerCase().contains(query.toLowerCase()) || index.getId().toString().toLowerCase().contains(query.toLowerCase()))
				.collect(Collectors.toList());

		final int total = resultList.size();
		// The list is cut to a page only when it holds more entries than limit. Example: 12
		// matches, start 10, limit 10 give the last 2 entries. With 8 matches and limit 10, all 8
		// come back whatever start is.
		resultList = resultList.size() > limit ? resultList.subList(start, Integer.min(start + limit, resultList.size())) : resultList;

		return new CountedResult<>(total, resultList);
	}

    /**
     * Flattens the per-class lists into one list with one entry per file, in input order.
     */
    public List<SignatureFileInformation> buildSignatureFileInformationList(List<FilesWithDestinationDocumentClass> filesWithDocumentClasses, ActionConfiguration config) {
        return filesWithDocumentClasses.stream()
                .map(filesWithDocumentClass -> createSingleListOfSignatureFileInformation(filesWithDocumentClass, config))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Copies the user, process, activity and flag settings from the configuration into each file's
     * entry, and derives the output file name from the configured signature format.
     */
    private List<SignatureFileInformation> createSingleListOfSignatureFileInformation(FilesWithDestinationDocumentClass filesWithDocumentClass, ActionConfiguration config) {
	    return filesWithDocumentClass.getWfFiles().stream()
                .map(wfFile -> {
                    String fileNameWithExtension = resolveSignatureFileName(wfFile.getFileName(), config.getSignatureFormat());
                    // The resolved indexes depend only on the destination class, so every file in
                    // the group gets an equal map.
                    Map<String, String> resolvedIndexesForProcessAndFileIds = resolveDocumentIndexes(config, filesWithDocumentClass.getDocumentClass());

                    return SignatureFileInformation.builder()
                            .sourceFileId(wfFile.getId())
                            .sourceDocumentClassName(wfFile.getDocumentClass().getName())
                            .destinationFileNameWithExtension(fileNameWithExtension)
                            .processId(config.getProcessId())
                            .activityId(config.getActivityId())
                            .userName(config.getUserName())
                            .saveAsNewVersion(config.getSaveAsNewVersion())
                            .destinationDocumentClassName(filesWithDocumentClass.getDocumentClass())
                            .indexes(config.getFilesDownloadingSource().equals(FilesDownloadingSource.ARCHIVE.name()) ? config.getIndexesToSave() : resolvedIndexesForProcessAndFileIds)
                            .addDocumentToProcess(config.getAddDocumentToProcess())
                            .executeArchiveActions(config.getExecuteArchiveActions())
                            .build();
                })
                .collect(Collectors.toList());
    }

    /**
     * SignatureFormat.valueOf throws IllegalArgumentException for a format name that is not an
     * enum constant. A name that already ends with the format's extension in any letter case is
     * kept; otherwise the extension is appended once.
     */
    public String resolveSignatureFileName(@NonNull String fileName, String format) {
        Optional<SignatureFormat> signatureFormat = Optional.of(SignatureFormat.valueOf(format));
        String extension = signatureFormat.get().getExtension();

        return fileName.toUpperCase().endsWith(extension.toUpperCase()) ? fileName : fileName + extension;
    }

    /**
     * The input is Base64 of the JSON for one SignatureFileInformation; placeholders in its index
     * values are replaced before it is returned.
     */
    public SignatureFileInformation decodeSignatureFileInformation(String encodedFileInfo) throws IOException {
        SignatureFileInformation fileInformation = OBJECT_MAPPER.readValue(Base64Util.decodeBase64ToBytes(encodedFileInfo), SignatureFileInformation.class);
        updateSignatureFileIndexesWithKeywords(fileInformation);
        return fileInformation;
    }

    /**
     * Creates the activity's list on first use and appends the pair, so repeated calls for one
     * activity accumulate pairs in call order.
     */
    public synchronized void addValueToActivitiesWithFileIdsMap(String activityId, Long sourceFileId, Long destinationFileId) {
        SourceAndDestinationFileIdPair fileIdPair = new SourceAndDestinationFileIdPair(sourceFileId, destinationFileId);

        if (!activitiesWithFileIds.containsKey(activityId)) {
            activitiesWithFileIds.put(activityId, new ArrayList<>());
        }

        activitiesWithFileIds.get(activityId).add(fileIdPair);
    }

    /**
     * A one-time read: the activity's pairs are removed as they are returned, so a second call, or
     * a call for an activity with no pairs, returns null.
     */
    public synchronized List<SourceAndDestinationFileIdPair> getSourceAndDestinationFileIdPairs(String activityId) {
        List<SourceAndDestinationFileIdPair> resultList = activitiesWithFileIds.get(activityId);
        activitiesWithFileIds.remove(activityId);
        return resultList;
    }

    /**
     * Replaces the literal keywords in every index value. Example: "Signed from SOURCE_FILE_ID"
     * with source file id 42 becomes "Signed from 42"; the class-name keyword is swapped the same
     * way.
     */
    private void updateSignatureFileIndexesWithKeywords(SignatureFileInformation fileInformation) {
        fileInformation.getIndexes().entrySet()
                .forEach(index -> {
                    index.setValue(index.getValue().replace("SOURCE_FILE_ID", fileInformation.getSourceFileId().toString()));
                    index.setValue(index.getValue().replace("SOURCE_DOCUMENT_CLASS_NAME", fileInformation.getSourceDocumentClassName()));
                });

    }

    private Map<String, String> resolveDocumentIndexes(ActionConfiguration config, String documentClass) {
        // Returns no indexes for a new version or for ARCHIVE-sourced files, since those paths
        // take no indexes from these mappings.
        if (config.getSaveAsNewVersion() || config.getFilesDownloadingSource().equals(FilesDownloadingSource.ARCHIVE.name())) {
            return Collections.emptyMap();
        }

        // Keeps the mappings for this class and keys them by index name; Collectors.toMap throws
        // IllegalStateException when two mappings share a name and NullPointerException on a null
        // value.
        return config.getProcessAndFileIdsIndexesMappings().stream()
                .filter(indexMapping -> indexMapping.getDocumentClass().equals(documentClass))
                .collect(Collectors.toMap(ProcessAndFileIdsIndexesMapping::getIndexName, ProcessAndFileIdsIndexesMapping::getIndexValue));
    }

    /**
     * A new document gets the destination class id and its converted indexes; a new version gets
     * only the file name, user and content.
     */
    private DocumentDefinition createDocumentDefinition(String signature, SignatureFileInformation fileConfiguration) {
        DocumentDefinition documentDefinition = new DocumentDefinition();

        documentDefinition.setFileName(fileConfiguration.getDestinationFileNameWithExtension());
        documentDefinition.setUserName(fileConfiguration.getUserName());
        if (!fileConfiguration.getSaveAsNewVersion()) {
            documentDefinition.setDocumentClassId(getDocumentClassId(fileConfiguration.getDestinationDocumentClassName()));
            documentDefinition.setIndexes(convertIndexes(fileConfiguration.getIndexes(), fileConfiguration.getDestinationDocumentClassName()));
        }

        // The signature argument is Base64 file content, decoded fully into memory as the stream
        // that is stored.
        byte[] fileContent = Base64Util.decodeBase64ToBytes(signature);
        documentDefinition.setInputStream(new ByteArrayInputStream(fileContent));

        return documentDefinition;
    }

    private Long getDocumentClassId(String documentClassName) {
        // The name must resolve to a class; the id is read straight from the lookup result.
        return docClassService.getDocumentClass(documentClassName).getId();
    }

    /**
     * Converts indexes keyed by name into indexes keyed by the destination class's index ids.
     * Names that the class does not define are dropped. Example: {"Number": "7", "Other": "x"}
     * with a class index "Number" of id 3 gives {3: "7"}.
     */
    private Map<Long, Object> convertIndexes(Map<String, String> indexesMapping, String docClassName) {
        if (indexesMapping == null) {
            return Collections.emptyMap();
        }

        DocumentClass documentClass = docClassService.getDocumentClass(docClassName, "indexes");

        return documentClass
                .getIndexes()
                .stream()
                .filter(docClassIndex -> indexesMapping.containsKey(docClassIndex.getName()))
                .collect(HashMap::new, (map, docClassIndex) -> map.put(docClassIndex.getId(), indexesMapping.get(docClassIndex.getName())), HashMap::putAll);
    }

    private void executeDocumentClassActions(WfDocument document) {
        // Runs the destination class's archive actions with the new-document event, both for added
        // documents and for new versions.
        documentClassActionService.executeArchiveActions(document, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
    }

}
