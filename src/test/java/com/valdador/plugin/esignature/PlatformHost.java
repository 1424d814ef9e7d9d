package com.valdador.plugin.esignature;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.esignature.action.SignDocumentsAction;
import com.valdador.plugin.esignature.upgrade.CreatePlusESignatureConfigTask;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the workflow platform's part for the e-signature plug-in (013_esignature): it starts the
 * plug-in's Spring context over the platform stand-ins (an in-memory archive with the classes
 * "Contracts" and "Signed contracts", configuration files, archive actions), mounts its
 * controllers under {@link #PLUGIN_URL} and calls their routes through Spring's dispatcher.
 * {@link #signAndSave} does the signing side's part: it signs each file of a task list (CMS with
 * content, a key made on the spot) and posts the signature to the item's save address.
 * <p>
 * Run: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.valdador.plugin.esignature.PlatformHost [-Dexec.args="FILE..."]}; the
 * files given (else three made-up ones) go into the archive, attached to process "proc-1".
 */
public class PlatformHost {

    /**
     * Controllers see only the part after this prefix; get and postJson take paths relative to it,
     * without a leading slash.
     */
    public static final String PLUGIN_URL = "http://localhost/plugin/esignature/";
    public static final String PROCESS_ID = "proc-1";
    /**
     * Used both when attaching stored documents and in every action configuration, so the two
     * always match.
     */
    public static final String ACTIVITY_ID = "act-1";

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Its key names the configuration file created in main.
     */
    public final Plugin plugin = new Plugin("plusesignature");
    public final ConfigurationFileService configurationFiles = new ConfigurationFileService();
    /**
     * Index ids are distinct across both classes, because store maps index names to these ids.
     * Contracts carries one index of each of the five types.
     */
    public final DocumentClassService documentClasses = new DocumentClassService(
            new DocumentClass(1L, "Contracts",
                    new DocumentClassIndex(11L, "number", IndexType.STRING),
                    new DocumentClassIndex(12L, "signedOn", IndexType.DATE),
                    new DocumentClassIndex(13L, "amount", IndexType.DOUBLE),
                    new DocumentClassIndex(14L, "approved", IndexType.BOOLEAN),
                    new DocumentClassIndex(15L, "registered", IndexType.DATETIME)),
            new DocumentClass(2L, "Signed contracts",
                    new DocumentClassIndex(21L, "sourceFile", IndexType.STRING),
                    new DocumentClassIndex(22L, "sourceClass", IndexType.STRING)));
    public final DocumentService documents = new DocumentService(documentClasses);
    public final FileService files = new FileService(documents);
    public final DocumentClassActionService archiveActions = new DocumentClassActionService();
    private final MockMvc mvc;

    public PlatformHost() {
        GenericWebApplicationContext context = new GenericWebApplicationContext(new MockServletContext());
        // Each supplier hands out the host's own instance, so documents stored through this class
        // are the ones the plug-in's controllers see, and the reverse.
        context.registerBean(Plugin.class, () -> plugin);
        context.registerBean(ConfigurationFileService.class, () -> configurationFiles);
        context.registerBean(DocumentClassService.class, () -> documentClasses);
        context.registerBean(DocumentService.class, () -> documents);
        context.registerBean(FileService.class, () -> files);
        context.registerBean(DocumentFinder.class, () -> new DocumentFinder(documents));
        context.registerBean(DocumentClassActionService.class, () -> archiveActions);
        // The platform's web setup (@EnableWebMvc: JSON in and out), then the plug-in's own beans.
        context.registerBean(DelegatingWebMvcConfiguration.class);
        // Scanned after the platform beans are registered and before refresh, so the plug-in's
        // beans can be wired to them.
        new ClassPathBeanDefinitionScanner(context).scan("com.valdador.plugin.esignature");
        context.refresh();
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /** Stores a file as a new document of the class, with index values by name, attached to the process if one is given. */
    public WfDocument store(String className, String fileName, byte[] content, Map<String, String> indexes, String processId) {
        DocumentClass documentClass = documentClasses.getDocumentClass(className);
        Map<Long, Object> values = new HashMap<>();
        // Index names the class lacks are dropped without error; values stay strings, keyed by
        // index id.
        documentClass.getIndexes().stream().filter(i -> indexes.containsKey(i.getName()))
                .forEach(i -> values.put(i.getId(), indexes.get(i.getName())));
        DocumentDefinition definition = new DocumentDefinition();
        definition.setFileName(fileName);
        definition.setUserName("admin");
        definition.setDocumentClassId(documentClass.getId());
        definition.setIndexes(values);
        definition.setInputStream(new ByteArrayInputStream(content));
        WfDocument document = documents.addDocument(definition);
        // A null processId stores the document without attaching it.
        if (processId != null) {
            documents.attachDocumentToProcess(document, "admin", processId, ACTIVITY_ID);
        }
        return document;
    }

    /** An action configuration as the action's script sends it; the caller sets the source's fields. */
    public static Map<String, Object> configuration(String filesDownloadingSource, String signatureFormat) {
        // Insertion order is kept, so the JSON body lists the keys in this order. The nested maps
        // and lists are immutable, so callers replace them with put rather than change them.
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("processId", PROCESS_ID);
        config.put("activityId", ACTIVITY_ID);
        config.put("userName", "jsmith");
        config.put("filesDownloadingSource", filesDownloadingSource);
        config.put("processAndFileIdsDocumentClassesMapping", Map.of());
        config.put("indexesFilter", Map.of());
        config.put("signatureFormat", signatureFormat);
        config.put("saveAsNewVersion", true);
        config.put("processAndFileIdsIndexesMappings", List.of());
        config.put("automaticInsertionOfGraphicElement", false);
        config.put("insertImageFile", false);
        config.put("addDocumentToProcess", false);
        config.put("executeArchiveActions", false);
        return config;
    }

    public String get(String pathAndQuery) throws Exception {
        return call(request(HttpMethod.GET, PLUGIN_URL + pathAndQuery));
    }

    public String postJson(String path, Object body) throws Exception {
        return call(request(HttpMethod.POST, PLUGIN_URL + path)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.writeValueAsString(body)));
    }

    /** Posts a signature to a save address from a task list, its query escaped as a browser sends it. */
    public String postSignature(String saveUrl, String signature) throws Exception {
        // Only plus signs are escaped, to %2B; the rest of the address goes out as the task list
        // gives it.
        return call(request(HttpMethod.POST, saveUrl.replace("+", "%2B")).param("signature", signature));
    }

    public static JsonNode json(String text) throws Exception {
        return JSON.readTree(text);
    }

    /** Signs each item's data of the task list and posts the signature to its address; answers the save results. */
    public List<String> signAndSave(String taskListXml) throws Exception {
        // A fresh 2048-bit RSA key and certificate are made for each call, so separate calls sign
        // with different keys.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X500Name name = new X500Name("CN=Example signer");
        // Self-signed: issuer and subject are the same name, serial 1, valid from now for
        // 86,400,000 ms, i.e. 24 hours.
        X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic()).build(signer);
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(signer, certificate));
        // The certificate travels inside each signature, so it can be checked without any other
        // store.
        cms.addCertificate(certificate);

        // The parser is not namespace aware, so the item tags must carry no prefix to be found by
        // name.
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(taskListXml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("SigningTaskItem");
        List<String> results = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // The trimmed text must be plain Base64 with no line breaks inside; the basic decoder
            // rejects anything else.
            byte[] data = Base64.getDecoder().decode(text(item, "DataToSign"));
            // true encapsulates the signed data in the CMS structure, giving an attached
            // signature.
            byte[] signature = cms.generate(new CMSProcessableByteArray(data), true).getEncoded();
            // Results come in the task list's item order.
            results.add(postSignature(text(item, "SignatureToCreate"), Base64.getEncoder().encodeToString(signature)));
        }
        return results;
    }

    public byte[] content(Long fileId) throws Exception {
        try (InputStream stream = files.getFileInputStream(fileId)) {
            // try-with-resources closes the stream even if reading fails.
            return stream.readAllBytes();
        }
    }

    private static String text(Element item, String name) {
        // Takes the first matching descendant; a missing element ends in a NullPointerException.
        return item.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static MockHttpServletRequestBuilder request(HttpMethod method, String url) {
        // MockMvc requires the URI to start with the context path and then the servlet path, so
        // every address must begin with PLUGIN_URL.
        return MockMvcRequestBuilders.request(method, URI.create(url)).contextPath("/plugin").servletPath("/esignature");
    }

    private String call(MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 whatever charset the response declares.
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        // Set before the host is built, because the plug-in's beans are created during its
        // refresh.
        System.setProperty("esignature.maximum-number-of-files", "10");
        System.setProperty("esignature.maximum-size-of-files", "5");
        PlatformHost host = new PlatformHost();
        List<Long> ids = new ArrayList<>();
        // Made-up files are stored only when no file is given on the command line.
        if (args.length == 0) {
            for (int i = 1; i <= 3; i++) {
                byte[] content = ("Contract no. " + i + ": the parties agree on delivery " + i + ".\n").getBytes(StandardCharsets.UTF_8);
                // For i = 1..3: number C-i, amounts 1150.5, 1250.5 and 1350.5, and approved false
                // only for i = 2; the ARCHIVE filter below relies on this.
                ids.add(host.store("Contracts", "contract-" + i + ".txt", content, Map.of("number", "C-" + i,
                        "signedOn", "2024-03-0" + i, "amount", "1" + i + "50.5", "approved", String.valueOf(i != 2),
                        "registered", "2024-03-0" + i + " 10:00:00"), PROCESS_ID).getId());
            }
        }
        for (String file : args) {
            Path path = Path.of(file);
            // Given files get only the number index, holding the file name.
            ids.add(host.store("Contracts", path.getFileName().toString(), Files.readAllBytes(path),
                    Map.of("number", path.getFileName().toString()), PROCESS_ID).getId());
        }

        System.out.println("== upgrade task: " + CreatePlusESignatureConfigTask.class.getSimpleName());
        new CreatePlusESignatureConfigTask().run();
        host.configurationFiles.createFile(host.plugin.getKey(), "settings_cryptoproviders_test", FileType.XML);
        show(host, "config/configurationFiles?query=SETTINGS&start=0&limit=1");
        show(host, "config/settingsCryptoproviders?configurationName=settings_cryptoproviders");
        show(host, "document/docClasses?query=contr&start=0&limit=10");
        show(host, "document/docClasses?query=2&start=0&limit=10");
        show(host, "document/docClass/Contracts");
        show(host, "document/documentClassIndexList/Contracts?query=&start=0&limit=10");
        show(host, "document/filesDownloadingSource?query=&start=0&limit=10");
        show(host, "document/savingSigningInformationMode?query=&start=0&limit=10");
        show(host, "signature/versions?query=&start=0&limit=10");
        show(host, "signature/allFormats?query=xades&start=0&limit=3");
        show(host, "signature/formats/LTV_A?query=&start=0&limit=10");

        Map<String, Object> fromProcess = configuration("PROCESS", "CADES_BES");
        fromProcess.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        signAndShow(host, "PROCESS, each file saved as its new version", fromProcess);

        Map<String, Object> fromArchive = configuration("ARCHIVE", "PKCS7");
        fromArchive.put("documentClassArchive", "Contracts");
        // Of the made-up files only the first is approved with amount 1150.5; the second has
        // approved false and the third amount 1350.5.
        fromArchive.put("indexesFilter", Map.of("approved", "true", "amount", "1150,5"));
        fromArchive.put("saveAsNewVersion", false);
        fromArchive.put("documentClassToSave", "Signed contracts");
        fromArchive.put("indexesToSave", Map.of("sourceFile", "SOURCE_FILE_ID", "sourceClass", "SOURCE_DOCUMENT_CLASS_NAME"));
        fromArchive.put("addDocumentToProcess", true);
        fromArchive.put("executeArchiveActions", true);
        signAndShow(host, "ARCHIVE (approved, amount 1150,5), saved as new documents", fromArchive);
        System.out.println("archive actions run: " + host.archiveActions.getExecutedEvents());

        Map<String, Object> byIds = configuration("FILEIDS", "PADES_BES");
        // All stored ids, from made-up and given files alike.
        byIds.put("fileIds", ids);
        byIds.put("processAndFileIdsDocumentClassesMapping", Map.of("Contracts", "Contracts"));
        byIds.put("automaticInsertionOfGraphicElement", true);
        byIds.put("insertImageFile", true);
        byIds.put("imageFileConfiguration", Map.of("pathToImageFile", "DEFAULT_IMAGE", "documentPageNumber", "1",
                "distanceFromTheLeftEdge", 50, "distanceFromTheBottomEdge", 40, "graphicElementHeight", 30, "graphicElementWidth", 80));
        JsonNode taskList = json(host.postJson("config/prepareTaskList", byIds));
        System.out.println("== POST config/prepareTaskList: FILEIDS " + ids + ", PAdES with the default image\n"
                + cut(taskList.get("taskListXml").asText()) + "\n" + taskList.get("filesNumberAndSizeProperties"));

        // The platform defines the plug-in's form actions: it calls each @Define method of an @Actions class.
        ActionDefinitionBuilder action = new ActionDefinitionBuilder();
        Class<?> actions = SignDocumentsAction.class;
        // getMethods lists public methods only, inherited ones included; every @Define method
        // writes into the one builder, each on a new instance.
        for (Method method : actions.getMethods()) {
            if (actions.isAnnotationPresent(Actions.class) && method.isAnnotationPresent(Define.class)) {
                method.invoke(actions.getDeclaredConstructor().newInstance(), action);
            }
        }
        System.out.println("== action " + action.getId() + " (" + action.getCategory().getName() + ", " + action.getDestinations()
                + "): " + action.getParameterIds().size() + " parameters");
    }

    private static void signAndShow(PlatformHost host, String title, Map<String, Object> config) throws Exception {
        JsonNode taskList = json(host.postJson("config/prepareTaskList", config));
        System.out.println("== POST config/prepareTaskList: " + title + "\n" + cut(taskList.get("taskListXml").asText())
                + "\n" + taskList.get("summaryFileDataList") + "\n" + taskList.get("filesNumberAndSizeProperties"));
        // Signs the same task list text that was printed above, so the printout shows what was
        // signed.
        System.out.println("== POST document/save (each item): " + host.signAndSave(taskList.get("taskListXml").asText()));
        show(host, "document/sourceAndDestinationFileIds?activityId=" + ACTIVITY_ID);
    }

    private static void show(PlatformHost host, String pathAndQuery) throws Exception {
        System.out.println("== GET " + pathAndQuery + "\n" + cut(host.get(pathAndQuery)));
    }

    private static String cut(String text) {
        // Long output is cut to 600 characters, followed by the full length; e.g. 1,000 characters
        // print 600 plus "... (1000 chars)".
        return text.length() > 600 ? text.substring(0, 600) + "... (" + text.length() + " chars)" : text;
    }
}
