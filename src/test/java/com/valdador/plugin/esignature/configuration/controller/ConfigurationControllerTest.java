package com.valdador.plugin.esignature.configuration.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.plugin.esignature.PlatformHost;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ConfigurationControllerTest {

    private PlatformHost host;

    @BeforeEach
    void startHost() {
        System.setProperty("esignature.maximum-number-of-files", "10");
        System.setProperty("esignature.maximum-size-of-files", "5");
        host = new PlatformHost();
    }

    @Test
    void listsTheConfigurationFilesMatchingTheQueryOnePageAtATime() throws Exception {
        for (String id : new String[] {"settings_cryptoproviders", "workflow_rules", "Settings_test"}) {
            host.configurationFiles.createFile(host.plugin.getKey(), id, FileType.XML);
        }
        JsonNode page = PlatformHost.json(host.get("config/configurationFiles?query=SETTINGS&start=1&limit=5"));
        assertEquals(2, page.get("total").asInt());
        assertEquals("[{\"id\":\"Settings_test\"}]", page.get("data").toString());
    }

    @Test
    void readsTheCryptoProviderSettingsOfTheNamedConfiguration() throws Exception {
        String settings = "<Settings><CryptoProviders/></Settings>";
        host.configurationFiles.createFile(host.plugin.getKey(), "office", FileType.XML);
        host.configurationFiles.saveFile(host.plugin.getKey(), "office", new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)));
        assertEquals(settings, host.get("config/settingsCryptoproviders?configurationName=office"));
    }

    @Test
    void preparesATaskListOfTheProcessFilesWithTheirSaveAddresses() throws Exception {
        Long first = host.store("Contracts", "a.txt", bytes("first"), Map.of(), PlatformHost.PROCESS_ID).getId();
        Long second = host.store("Contracts", "b.txt", bytes("second"), Map.of(), PlatformHost.PROCESS_ID).getId();
        host.store("Signed contracts", "c.txt", bytes("not mapped"), Map.of(), PlatformHost.PROCESS_ID);
        host.store("Contracts", "d.txt", bytes("other process"), Map.of(), "proc-2");
        Map<String, Object> config = PlatformHost.configuration("PROCESS", "XADES_BES");
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));

        JsonNode data = PlatformHost.json(host.postJson("config/prepareTaskList", config));

        Document taskList = parse(data.get("taskListXml").asText());
        NodeList items = taskList.getElementsByTagName("SigningTaskItem");
        assertEquals(2, items.getLength());
        assertEquals(0, taskList.getElementsByTagName("PadesStamp").getLength());
        assertEquals("XAdES-BES", taskList.getElementsByTagName("Format").item(0).getTextContent());
        JsonNode summary = data.get("summaryFileDataList");
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            assertEquals(summary.get(i).get("uuid").asText(), item.getAttribute("Id"));
            contents.add(new String(Base64.getDecoder().decode(text(item, "DataToSign")), StandardCharsets.UTF_8));
            String url = text(item, "SignatureToCreate");
            String prefix = PlatformHost.PLUGIN_URL + "document/save?fileInformation=";
            assertTrue(url.startsWith(prefix), url);
            JsonNode information = PlatformHost.json(new String(Base64.getDecoder().decode(url.substring(prefix.length())), StandardCharsets.UTF_8));
            assertEquals(summary.get(i).get("fileId").asLong(), information.get("sourceFileId").asLong());
            assertEquals(summary.get(i).get("fileName").asText() + ".XAdES", information.get("destinationFileNameWithExtension").asText());
            assertEquals("Contracts", information.get("destinationDocumentClassName").asText());
            assertEquals(PlatformHost.ACTIVITY_ID, information.get("activityId").asText());
        }
        assertEquals(List.of("first", "second"), contents);
        assertEquals(List.of(first, second), List.of(summary.get(0).get("fileId").asLong(), summary.get(1).get("fileId").asLong()));
        assertEquals(2, data.get("filesNumberAndSizeProperties").get("numberOfFiles").asInt());
    }

    @Test
    void readsTheArchiveByTypedIndexFiltersAndAddsTheIndexesToSave() throws Exception {
        host.store("Contracts", "match.txt", bytes("m"), Map.of("signedOn", "2024-03-05", "amount", "12.5", "approved", "true",
                "registered", "2024-03-05 14:30:00"), null);
        host.store("Contracts", "other-amount.txt", bytes("o"), Map.of("signedOn", "2024-03-05", "amount", "12.6", "approved", "true",
                "registered", "2024-03-05 14:30:00"), null);
        host.store("Contracts", "not-approved.txt", bytes("n"), Map.of("signedOn", "2024-03-05", "amount", "12.5", "approved", "false",
                "registered", "2024-03-05 14:30:00"), null);
        Map<String, Object> config = PlatformHost.configuration("ARCHIVE", "CADES_BES");
        config.put("documentClassArchive", "Contracts");
        config.put("indexesFilter", Map.of("signedOn", "2024-03-05", "amount", "12,5", "approved", "TRUE",
                "registered", "2024-03-05 14:30:00", "number", " "));
        config.put("saveAsNewVersion", false);
        config.put("documentClassToSave", "Signed contracts");
        config.put("indexesToSave", Map.of("sourceFile", "SOURCE_FILE_ID"));

        JsonNode data = PlatformHost.json(host.postJson("config/prepareTaskList", config));

        assertEquals("match.txt", data.get("summaryFileDataList").get(0).get("fileName").asText());
        assertEquals(1, data.get("summaryFileDataList").size());
        JsonNode information = fileInformation(data);
        assertEquals("Signed contracts", information.get("destinationDocumentClassName").asText());
        assertEquals("{\"sourceFile\":\"SOURCE_FILE_ID\"}", information.get("indexes").toString());

        config.put("indexesFilter", Map.of("unknown", "x"));
        Exception error = assertThrows(Exception.class, () -> host.postJson("config/prepareTaskList", config));
        assertTrue(error.getCause() instanceof IllegalArgumentException, error.toString());
    }

    @Test
    void readsTheFilesByIdOfTheMappedClassesWithTheirIndexesToSave() throws Exception {
        Long contract = host.store("Contracts", "a.txt", bytes("a"), Map.of(), null).getId();
        Long signed = host.store("Signed contracts", "b.txt", bytes("b"), Map.of(), null).getId();
        Map<String, Object> config = PlatformHost.configuration("FILEIDS", "PADES_BES");
        config.put("fileIds", List.of(contract, signed));
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Signed contracts"));
        config.put("saveAsNewVersion", false);
        config.put("processAndFileIdsIndexesMappings", List.of(
                Map.of("documentClass", "Signed contracts", "indexName", "sourceClass", "indexValue", "SOURCE_DOCUMENT_CLASS_NAME"),
                Map.of("documentClass", "Contracts", "indexName", "number", "indexValue", "not this class")));

        JsonNode data = PlatformHost.json(host.postJson("config/prepareTaskList", config));

        assertEquals(1, data.get("summaryFileDataList").size());
        JsonNode information = fileInformation(data);
        assertEquals(contract.longValue(), information.get("sourceFileId").asLong());
        assertEquals("a.txt.pdf", information.get("destinationFileNameWithExtension").asText());
        assertEquals("{\"sourceClass\":\"SOURCE_DOCUMENT_CLASS_NAME\"}", information.get("indexes").toString());

        config.put("fileIds", List.of(contract, 99));
        Exception error = assertThrows(Exception.class, () -> host.postJson("config/prepareTaskList", config));
        assertTrue(error.getCause().getMessage().contains("'99' does not exist"), error.toString());
    }

    @Test
    void flagsTaskListsOverTheFileCountOrSizeLimits() throws Exception {
        for (int i = 0; i < 3; i++) {
            host.store("Contracts", i + ".txt", new byte[10_000], Map.of(), PlatformHost.PROCESS_ID);
        }
        Map<String, Object> config = PlatformHost.configuration("PROCESS", "CADES_BES");
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        JsonNode limits = PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("filesNumberAndSizeProperties");
        assertEquals(0.03, limits.get("sizeOfFilesMB").asDouble());
        assertFalse(limits.get("exceedsSpecifiedNumberOfFilesLimit").asBoolean());
        assertFalse(limits.get("exceedsSpecifiedSizeOfFilesLimitMB").asBoolean());

        System.setProperty("esignature.maximum-number-of-files", "2");
        System.setProperty("esignature.maximum-size-of-files", "0");
        limits = PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("filesNumberAndSizeProperties");
        assertTrue(limits.get("exceedsSpecifiedNumberOfFilesLimit").asBoolean());
        assertTrue(limits.get("exceedsSpecifiedSizeOfFilesLimitMB").asBoolean());
    }

    @Test
    void placesTheGraphicElementWithTheDefaultImageOrWithoutAnImage() throws Exception {
        host.store("Contracts", "a.pdf", bytes("%PDF-1.4"), Map.of(), PlatformHost.PROCESS_ID);
        Map<String, Object> config = PlatformHost.configuration("PROCESS", "PADES_BES");
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        config.put("automaticInsertionOfGraphicElement", true);
        config.put("insertImageFile", true);
        config.put("imageFileConfiguration", Map.of("pathToImageFile", "DEFAULT_IMAGE", "documentPageNumber", "2",
                "distanceFromTheLeftEdge", 50, "distanceFromTheBottomEdge", 40, "graphicElementHeight", 30, "graphicElementWidth", 80));

        Document taskList = parse(PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("taskListXml").asText());
        Element stamp = (Element) taskList.getElementsByTagName("PadesStamp").item(0);
        assertEquals(List.of("2", "50", "40", "30", "80"), List.of(text(stamp, "Page"), text(stamp, "Left"), text(stamp, "Bottom"),
                text(stamp, "Height"), text(stamp, "Width")));
        try (InputStream image = getClass().getResourceAsStream("/resources/images/pdfGraphicSymbol.jpg")) {
            assertArrayEquals(image.readAllBytes(), Base64.getDecoder().decode(text(stamp, "Image")));
        }

        config.put("insertImageFile", false);
        taskList = parse(PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("taskListXml").asText());
        assertEquals(1, taskList.getElementsByTagName("PadesStamp").getLength());
        assertEquals(0, taskList.getElementsByTagName("Image").getLength());
    }

    @Test
    void readsANamedStampImageFromTheBundledImagesFolderOnly() throws Exception {
        Path image = Files.createTempFile("stamp", ".jpg");
        Files.write(image, bytes("an image kept elsewhere on the server"));
        host.store("Contracts", "a.pdf", bytes("%PDF-1.4"), Map.of(), PlatformHost.PROCESS_ID);
        Map<String, Object> config = PlatformHost.configuration("PROCESS", "PADES_BES");
        config.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        config.put("automaticInsertionOfGraphicElement", true);
        config.put("insertImageFile", true);
        config.put("imageFileConfiguration", Map.of("pathToImageFile", image.toString(), "documentPageNumber", "1",
                "distanceFromTheLeftEdge", 50, "distanceFromTheBottomEdge", 40, "graphicElementHeight", 30, "graphicElementWidth", 80));
        try {
            assertThrows(Exception.class, () -> host.postJson("config/prepareTaskList", config));
        } finally {
            Files.delete(image);
        }

        config.put("imageFileConfiguration", Map.of("pathToImageFile", "pdfGraphicSymbol.jpg", "documentPageNumber", "1",
                "distanceFromTheLeftEdge", 50, "distanceFromTheBottomEdge", 40, "graphicElementHeight", 30, "graphicElementWidth", 80));
        Document taskList = parse(PlatformHost.json(host.postJson("config/prepareTaskList", config)).get("taskListXml").asText());
        try (InputStream bundled = getClass().getResourceAsStream("/resources/images/pdfGraphicSymbol.jpg")) {
            assertArrayEquals(bundled.readAllBytes(), Base64.getDecoder().decode(text(taskList.getDocumentElement(), "Image")));
        }
    }

    private static JsonNode fileInformation(JsonNode data) throws Exception {
        String url = text(parse(data.get("taskListXml").asText()).getDocumentElement(), "SignatureToCreate");
        String encoded = url.substring(url.indexOf("fileInformation=") + "fileInformation=".length());
        return PlatformHost.json(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Element element, String name) {
        return element.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
