/*
 * Collects archive files into groups, each paired with the name of the document class they should
 * be saved under, from one of three sources: the documents of a process, an archive search by
 * index values, or an explicit list of file ids. Each public method builds its list of WfFile
 * objects through the injected finder or file service, then wraps it with
 * createFilesWithDestinationDocumentClass. The archive search first checks the given index names
 * against the class, then turns each non-blank string value into a typed filter through
 * indexConverter. Beyond its injected collaborators, the service keeps no state between calls.
 */
package com.valdador.plugin.esignature.document.service;

import com.plusmpm.database.dbspecific.NativeDatabase;
import com.plusmpm.database.dbspecific.NativeSql;
import com.valdador.plugin.esignature.configuration.dto.FilesWithDestinationDocumentClass;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReadingFileService {

    private static final Logger log = LoggerFactory.getLogger(ReadingFileService.class);

    @Autowired
    private DocumentFinder documentFinder;
    @Autowired
    private DocumentClassService documentClassService;
    @Autowired
    private FileService fileService;

    /**
     * Each mapping key is a source document class name and its value is the destination class. The
     * process is queried once per entry, and an entry whose query yields no files adds no group,
     * so an empty mapping or a process without matching documents returns an empty list.
     */
    public List<FilesWithDestinationDocumentClass> readFilesFromProcess(String processId, Map<String, String> documentClassesMapping) {

        List<FilesWithDestinationDocumentClass> wfFilesWithDocumentClasses = new ArrayList<>();
        documentClassesMapping.entrySet()
                .stream()
                .forEach(documentClassMapping -> {
                    List<WfDocument> documents = documentFinder.getDocumentsFromProcessAndClass(processId,
                            documentClassMapping.getKey(), "documentClass");
                    List<WfFile> wfFiles = documents.stream()
                            .map(WfDocument::getFile)
                            .collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(wfFiles)) {
                        FilesWithDestinationDocumentClass fileDocumentClassPair = createFilesWithDestinationDocumentClass(wfFiles, documentClassMapping.getValue());
                        wfFilesWithDocumentClasses.add(fileDocumentClassPair);
                    }
                });
        // The total only feeds the debug log: for groups of 2 and 3 files it logs 5.
        int numberOfAttachedFilesToProcess = countNumberOfFoundFiles(wfFilesWithDocumentClasses);
        log.debug("Found " + numberOfAttachedFilesToProcess + " files attached to the process '" + processId + "'");

        return wfFilesWithDocumentClasses;
    }

    /**
     * Always returns a one-element list, even when the search finds nothing; in that case the
     * group holds an empty file list. A blank documentClassToSave leaves the group's destination
     * unset.
     */
    public List<FilesWithDestinationDocumentClass> readFilesFromArchive(String documentClassToRead, Map<String, String> indexesMapping, String documentClassToSave) {

        DocumentClass documentClass = documentClassService.getDocumentClass(documentClassToRead, "indexes");
        // Passes when the mapping is empty or when at least one key names an index of the class;
        // keys that name no index are later dropped by createIndexFilterList.
        if (!indexesNamesExist(indexesMapping, documentClass)) {
            throw new IllegalArgumentException("An entered index/indexes do not exist in the document class '" + documentClass.getName() + "'");
        }

        List<IndexFilter> indexFilters = createIndexFilterList(documentClass, indexesMapping);
        // An empty mapping reaches this call as an empty filter list.
        List<WfDocument> documents = documentFinder.findByIndexes(documentClass.getId(), indexFilters, null, 0, 0).getData();
        log.debug("Found " + documents.size() + " files in the archive in document Class: " + documentClassToRead);

        List<WfFile> wfFiles = documents.stream()
                .map(WfDocument::getFile)
                .collect(Collectors.toList());
        FilesWithDestinationDocumentClass fileDocumentClassPair = createFilesWithDestinationDocumentClass(wfFiles, documentClassToSave);

        return Arrays.asList(fileDocumentClassPair);
    }

    /**
     * Loads every id first and fails on the first one the file service cannot find. It then groups
     * the files by the name of their document class against the mapping keys. Files whose class
     * has no key are left out, and duplicate ids give duplicate entries in a group. Because map
     * keys are distinct, each loaded file lands in at most one group.
     */
    public List<FilesWithDestinationDocumentClass> readSelectedFilesByIds(Long[] fileIdList, Map<String, String> documentClassesMapping) {
        List<WfFile> wfFiles = Arrays.stream(fileIdList)
                .map(fileId -> {
                    WfFile file = fileService.getFile(fileId, "documentClass");
                    if (file == null) {
                        throw new RuntimeException("A file with id '" + fileId + "' does not exist in the archive");
                    }
                    return file;
                })
                .collect(Collectors.toList());

        List<FilesWithDestinationDocumentClass> wfFilesWithDocumentClasses = new ArrayList<>();
        documentClassesMapping.entrySet()
                .stream()
                .forEach(documentClassMapping -> {
                    List<WfFile> filteredWfFiles = wfFiles.stream()
                            .filter(wfFile -> wfFile.getDocumentClass().getName().equals(documentClassMapping.getKey()))
                            .collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(filteredWfFiles)) {
                        FilesWithDestinationDocumentClass fileDocumentClassPair = createFilesWithDestinationDocumentClass(filteredWfFiles, documentClassMapping.getValue());
                        wfFilesWithDocumentClasses.add(fileDocumentClassPair);
                    }
                });

        return wfFilesWithDocumentClasses;
    }

    /**
     * Filters follow the order of the class's own indexes, not the mapping. An index is used only
     * when the mapping has a key with its name and a non-blank value.
     */
    private List<IndexFilter> createIndexFilterList(DocumentClass documentClass, Map<String, String> indexesMapping) {
        return documentClass.getIndexes().stream()
                .filter(index -> indexesMapping.containsKey(index.getName()) && StringUtils.isNotBlank(indexesMapping.get(index.getName())))
                .map(index -> buildIndexFilter(indexesMapping.get(index.getName()), index))
                .collect(Collectors.toList());
    }

    private boolean indexesNamesExist(Map<String, String> indexesMapping, DocumentClass documentClass) {
        if (indexesMapping.isEmpty()) {
            return true;
        }
        Set<String> documentClassIndexes = documentClass.getIndexes().stream()
                .map(DocumentClassIndex::getName)
                .collect(Collectors.toSet());
        return CollectionUtils.containsAny(indexesMapping.keySet(), documentClassIndexes);
    }

    private SimpleIndexFilter buildIndexFilter(String stringValue, DocumentClassIndex documentClassIndex) {
        Object value = indexConverter(stringValue, documentClassIndex.getType());
        return new SimpleIndexFilter(documentClassIndex.getId(), value);
    }

    /**
     * Turns the text of a search value into the type the index expects. DATETIME needs the
     * yyyy-MM-dd HH:mm:ss pattern, and DATE needs a form Joda's LocalDate string constructor
     * accepts. Any type not listed falls through to indexType.parse after the switch.
     */
    private Object indexConverter(String stringValue, IndexType indexType) {
        switch (indexType) {
            case DATETIME:
                LocalDateTime localDateTime = LocalDateTime.parse(stringValue, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                return convertLocaldatetimeToTimestamp(localDateTime);
            case DATE:
                return convertLocaldateToDate(new LocalDate(stringValue));
            case DOUBLE:
                // A decimal comma is accepted by swapping it for a dot, so 12,5 is parsed as 12.5.
                stringValue = stringValue.replaceAll(",", ".");
                return indexType.parse(stringValue);
            case BOOLEAN:
                // Only true in any letter case, or 1, counts as true; blank or any other text
                // gives false rather than an error.
                boolean booleanValue = StringUtils.isNotBlank(stringValue) && (stringValue.equalsIgnoreCase("true") || stringValue.equals("1"));
                // The boolean goes through the database-specific implementation, so the filter
                // value matches how that database represents booleans.
                NativeSql databaseImpl = NativeDatabase.getImplementation();
                return databaseImpl.getBooleanValue(booleanValue);
        }
        return indexType.parse(stringValue);
    }

    private java.sql.Date convertLocaldateToDate(final org.joda.time.LocalDate date) {
        // Midnight is taken in UTC, so the millisecond value does not depend on the server's zone.
        return date == null ? null : new java.sql.Date(date.toDateTimeAtStartOfDay(DateTimeZone.forID("UTC")).getMillis());
    }

    private java.sql.Timestamp convertLocaldatetimeToTimestamp(final org.joda.time.LocalDateTime dateTime) {
        // Unlike the date case, toDateTime places the wall-clock time in the JVM default time
        // zone.
        return dateTime == null ? null : new java.sql.Timestamp(dateTime.toDateTime().getMillis());
    }

    private FilesWithDestinationDocumentClass createFilesWithDestinationDocumentClass(List<WfFile> wfFiles, String documentClassToSave) {
        FilesWithDestinationDocumentClass fileDocumentClassPair = new FilesWithDestinationDocumentClass();
        fileDocumentClassPair.setWfFiles(wfFiles);
        if (StringUtils.isNotBlank(documentClassToSave)) {
            fileDocumentClassPair.setDocumentClass(documentClassToSave);
        }

        return fileDocumentClassPair;
    }

    private int countNumberOfFoundFiles(List<FilesWithDestinationDocumentClass> filesWithDocumentClasses) {
        return filesWithDocumentClasses.stream()
                .map(wfFilesWithDocumentClass -> wfFilesWithDocumentClass.getWfFiles().size())
                .reduce(0, Integer::sum);
    }
}
