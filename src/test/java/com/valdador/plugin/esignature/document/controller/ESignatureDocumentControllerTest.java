package com.valdador.plugin.esignature.document.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.plugin.esignature.PlatformHost;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ESignatureDocumentControllerTest {

    private PlatformHost host;
    private Long contract;

    @BeforeEach
    void startHost() {
        System.setProperty("esignature.maximum-number-of-files", "10");
        System.setProperty("esignature.maximum-size-of-files", "5");
        host = new PlatformHost();
        contract = host.store("Contracts", "contract.txt", "the contract".getBytes(StandardCharsets.UTF_8),
                Map.of("number", "C-1"), PlatformHost.PROCESS_ID).getId();
    }

    @Test
    void savesEachSignatureAsTheNewVersionOfItsSourceFileAndTellsThePairsOnce() throws Exception {
        Map<String, Object> config = PlatformHost.configuration("PROCESS", "CADES_BES");
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        String taskList = PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("taskListXml").asText();
        host.files.checkOut(contract, "someone");

        assertEquals(List.of("{\"success\":true,\"message\":null}"), host.signAndSave(taskList));

        assertEquals("contract.txt.sig", host.files.getFile(contract).getFileName());
        assertEquals(0x30, host.content(contract)[0]);
        assertEquals("[{\"sourceFileId\":" + contract + ",\"destinationFileId\":" + contract + "}]",
                host.get("document/sourceAndDestinationFileIds?activityId=" + PlatformHost.ACTIVITY_ID));
        assertEquals("", host.get("document/sourceAndDestinationFileIds?activityId=" + PlatformHost.ACTIVITY_ID));
    }

    @Test
    void savesASignatureAsANewDocumentWithItsIndexesInTheProcessAndRunsTheArchiveActions() throws Exception {
        Map<String, Object> config = PlatformHost.configuration("ARCHIVE", "XADES_BES");
        config.put("documentClassArchive", "Contracts");
        config.put("saveAsNewVersion", false);
        config.put("documentClassToSave", "Signed contracts");
        config.put("indexesToSave", Map.of("sourceFile", "file SOURCE_FILE_ID", "sourceClass", "SOURCE_DOCUMENT_CLASS_NAME", "unknown", "x"));
        config.put("addDocumentToProcess", true);
        config.put("executeArchiveActions", true);
        String taskList = PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("taskListXml").asText();
        byte[] signature = "<signature/>".getBytes(StandardCharsets.UTF_8);
        String saveUrl = taskList.substring(taskList.indexOf("<URI>") + 5, taskList.indexOf("</URI>"));

        assertEquals("{\"success\":true,\"message\":null}", host.postSignature(saveUrl, Base64.getMimeEncoder().encodeToString(signature)));

        List<WfDocument> saved = new DocumentFinder(host.documents).getDocumentsFromProcessAndClass(PlatformHost.PROCESS_ID, "Signed contracts");
        assertEquals(1, saved.size());
        WfDocument document = saved.get(0);
        assertEquals("contract.txt.XAdES", document.getFile().getFileName());
        assertArrayEquals(signature, host.content(document.getFile().getId()));
        assertEquals("file " + contract, document.getIndexValue(21L));
        assertEquals("Contracts", document.getIndexValue(22L));
        assertEquals(List.of("NEW_DOCUMENT_IN_ARCHIVE:" + document.getId()), host.archiveActions.getExecutedEvents());
        assertEquals("the contract", new String(host.content(contract), StandardCharsets.UTF_8));
    }

    @Test
    void answersAFailureForFileInformationThatIsNoJson() throws Exception {
        String notJson = Base64.getEncoder().encodeToString("no json".getBytes(StandardCharsets.UTF_8));
        JsonNode result = PlatformHost.json(host.postSignature(PlatformHost.PLUGIN_URL + "document/save?fileInformation=" + notJson, "AAAA"));
        assertEquals(false, result.get("success").asBoolean());
        assertTrue(result.get("message").asText().contains("Failed to deserialize"), result.toString());
    }

    @Test
    void listsTheDocumentClassesByNameOrIdAndTheirIndexes() throws Exception {
        assertEquals("{\"total\":2,\"data\":[{\"id\":2,\"name\":\"Signed contracts\"}]}", host.get("document/docClasses?query=&start=1&limit=5"));
        assertEquals("{\"total\":1,\"data\":[{\"id\":2,\"name\":\"Signed contracts\"}]}", host.get("document/docClasses?query=sign&start=0&limit=5"));
        assertEquals("{\"total\":1,\"data\":[{\"id\":1,\"name\":\"Contracts\"}]}", host.get("document/docClasses?query=1&start=0&limit=5"));
        assertEquals("{\"total\":0,\"data\":[]}", host.get("document/docClasses?query=7&start=0&limit=5"));
        assertEquals("{\"id\":2,\"name\":\"Signed contracts\"}", host.get("document/docClass/Signed%20contracts"));
        assertEquals("", host.get("document/docClass/Unknown"));

        JsonNode indexes = PlatformHost.json(host.get("document/documentClassIndexList/Contracts?query=D&start=0&limit=10"));
        assertEquals("[{\"id\":12,\"name\":\"signedOn\",\"type\":\"DATE\"},{\"id\":14,\"name\":\"approved\",\"type\":\"BOOLEAN\"},{\"id\":15,\"name\":\"registered\",\"type\":\"DATETIME\"}]",
                indexes.get("data").toString());
        assertEquals(3, PlatformHost.json(host.get("document/documentClassIndexList/Contracts?query=D&start=0&limit=2")).get("total").asInt());
        assertEquals("{\"total\":1,\"data\":[{\"id\":22,\"name\":\"sourceClass\",\"type\":\"STRING\"}]}",
                host.get("document/documentClassIndexList/2?query=22&start=0&limit=10"));
        assertEquals("{\"total\":1,\"data\":[{\"id\":null,\"name\":\"\",\"type\":\"Server error\"}]}",
                host.get("document/documentClassIndexList/Unknown?query=&start=0&limit=10"));
    }

    @Test
    void listsTheFileSourcesAndTheSavingModesByName() throws Exception {
        assertEquals("{\"total\":1,\"data\":[{\"name\":\"esignature.sign-documents-action.files-downloading-source.archive\",\"value\":\"ARCHIVE\"}]}",
                host.get("document/filesDownloadingSource?query=ARCHIVE&start=0&limit=5"));
        JsonNode modes = PlatformHost.json(host.get("document/savingSigningInformationMode?query=mode&start=1&limit=5"));
        assertEquals(3, modes.get("total").asInt());
        assertEquals(List.of("OVERWRITE", "UPDATE"), modes.get("data").findValuesAsText("value"));
    }
}
