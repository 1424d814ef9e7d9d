/*
 * Signs and then encrypts files through the Szafir SDK TaskProcessor in two passes. signEncrypt
 * turns each FilePair into a SzafirFilePair and loads the settings XML for the current OS. It then
 * runs a signing task list and unmarshals the result into a map from item ID to OperationResult.
 * Pairs that were signed successfully go into an encryption task list run on the same processor,
 * and its results are mapped the same way. Only pairs that pass both passes are returned.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapper;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperConfigurationException;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperExecutionException;
import pl.gov.zendetor.giif.signencrypt.crypto.FilePair;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.EncryptingTask;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.SigningTaskItemType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.SigningTaskType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.TaskListType;

/**
 * Implementacja {@link CryptoWrapper} na podstawie pakietu narzędzi kryptograficznych Szafir SDK.
 */
public class SzafirCryptoWrapper implements CryptoWrapper {
    private static final Logger log = LoggerFactory.getLogger(SzafirCryptoWrapper.class);

    /**
     * One settings resource per supported OS. readSzafirSettings picks one, and any other OS falls
     * back to a settings.xml file beside the JAR.
     */
    private static final String SZAFIR_SETTINGS_WINDOWS_RESOURCE = "/szafir-sdk-windows-settings.xml";
    private static final String SZAFIR_SETTINGS_LINUX_RESOURCE = "/szafir-sdk-linux-settings.xml";
    private static final String SZAFIR_SETTINGS_MACOSX_RESOURCE = "/szafir-sdk-macosx-settings.xml";

    @Override
    public List<FilePair> signEncrypt(List<FilePair> filePairs, List<X509Certificate> recipients) {
        // Pairs not created by this class are rebuilt through createFilePair, which makes a new
        // temporary file and fresh task IDs. The returned list therefore holds SzafirFilePair
        // objects, not necessarily the caller's own instances.
        List<SzafirFilePair> szafirFilePairs = filePairs.stream()
                .map(f -> f instanceof SzafirFilePair ? f : createFilePair(f.getInput(), f.getOutput()))
                .map(SzafirFilePair.class::cast)
                .collect(Collectors.toList());

        String szafirSettings = readSzafirSettings();
        String signTaskXml = new TaskFileBuilder().addItemsToSign(szafirFilePairs).build();

        TaskProcessor tp;
        try {
            log.trace("Using the following settings.xml:\n{}", szafirSettings);
            tp = new TaskProcessor(szafirSettings);
        } catch (EngineException e) {
            // An engine failure while building the processor is reported as a configuration error.
            // Failures in the two passes below are reported as execution errors instead.
            throw new CryptoWrapperConfigurationException("Failed to initialize SZAFIR.", e);
        }
        // Checked against the caller's original pairs. A single input over 10 MB or with an
        // archive extension changes the preview mode for the whole run.
        if (shouldDisablePreview(filePairs)) {
            tp.setPreviewMode(0);
        }

        Map<String, OperationResult> signTaskResult;
        // Catching Exception also wraps a parse failure from convertToTaskListType and a duplicate
        // item ID from Collectors.toMap. Any problem in this pass therefore surfaces as "Failed to
        // sign documents." with the original exception as cause.
        try {
            log.trace("Using the following task for signing:\n{}", signTaskXml);
            String signResultXml = tp.doTaskList(signTaskXml);
            log.trace("Recieved the folowing result from signing:\n{}", signResultXml);
            signTaskResult = getSignResults(signResultXml);
        } catch (Exception e) {
            throw new CryptoWrapperExecutionException("Failed to sign documents.", e);
        }

        // Keeps pairs whose signing item reported code 0, looked up by each pair's sign ID.
        // Example: of three pairs, if one fails, the other two go on to encryption and the failed
        // one is silently left out of the result.
        List<SzafirFilePair> signedFilePairs = szafirFilePairs.stream()
                .filter(sfp -> signTaskResult.get(sfp.getSignTaskId()).isSuccessful())
                .collect(Collectors.toList());
        // When no pair succeeded, one failing item's SDK message becomes the exception text. An
        // empty input list also reaches this point, with no results at all, and gets the fallback
        // "No file was signed.".
        if (signedFilePairs.isEmpty()) {
            Optional<String> message = szafirFilePairs.stream()
                    .filter(sfp -> !signTaskResult.get(sfp.getSignTaskId()).isSuccessful())
                    .map(sfp -> signTaskResult.get(sfp.getSignTaskId()))
                    .map(OperationResult::getMessage)
                    .findAny();
            throw new CryptoWrapperExecutionException(message.orElse("No file was signed."));
        }

        String encryptTaskXml = new TaskFileBuilder()
                .addItemsToEncrypt(signedFilePairs, recipients)
                .build();
        Map<String, OperationResult> encryptTaksResult;
        // The second pass reuses the processor built above but calls doTaskListNoWindow. As with
        // signing, any failure here, parsing included, is wrapped as "Failed to encrypt
        // documents.".
        try {
            log.trace("Using the following task for encryption:\n{}", encryptTaskXml);
            String encryptResultXml = tp.doTaskListNoWindow(encryptTaskXml);
            log.trace("Received the following result from encryption:\n{}", encryptResultXml);
            encryptTaksResult = getEncryptionResults(encryptResultXml);
        } catch (Exception e) {
            throw new CryptoWrapperExecutionException("Failed to encrypt documents.", e);
        }

        // Filters on each pair's encryption ID this time. Continuing the example, if one of the
        // two signed pairs fails here, a one-element list is returned.
        List<SzafirFilePair> encryptedFilePairs = signedFilePairs.stream()
                .filter(sfp -> encryptTaksResult.get(sfp.getEncryptTaskId()).isSuccessful())
                .collect(Collectors.toList());
        // Unlike the signing branch, the message is taken from any failing entry in the whole
        // encryption result map rather than looked up per pair.
        if (encryptedFilePairs.isEmpty()) {
            throw new CryptoWrapperExecutionException(encryptTaksResult.values().stream()
                    .filter(or -> !or.isSuccessful())
                    .map(OperationResult::getMessage)
                    .findAny()
                    .orElse("No file was encrypted."));
        }

        return encryptedFilePairs.stream()
                .map(FilePair.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Sprawdza czy podgląd podpisywanych plików należy wyłączyć ze względu na ich wielkość lub to, że są archiwami.
     *
     * @param input lista plików do podpisania
     * @return {@code true} jeśli podgląd należy wyłączyć
     */
    private boolean shouldDisablePreview(List<FilePair> input) {
        // Stops at the first pair that trips either test, so one large or archived file is enough.
        // An empty list returns false.
        for (FilePair pair : input) {
            File in = pair.getInput();
            String ext = FileSystemUtils.getExtension(in);
            // Ogranicz wielkość pliku do 10 MB
            if (in.length() > 10 * 1024 * 1024) {
                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes: a file of exactly that size
                // passes, and one byte more disables preview. A missing file reports length 0, so
                // it never triggers this test.
                return true;
            }
            if (ext != null) {
                // Lower-casing makes the match case-insensitive, so ".ZIP" matches ".zip". A null
                // extension skips this test entirely.
                String e = ext.toLowerCase();
                // Rozszerzenie pliku oznacza, że jest to archiwum
                if (".zip".equals(e) || ".rar".equals(e) || ".7z".equals(e) ||
                        ".tar".equals(e) || ".tgz".equals(e) || ".gz".equals(e) ||
                        ".tbz2".equals(e) || ".bz2".equals(e) ||
                        ".txz".equals(e) || ".xz".equals(e)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Odczytuje ustawienia Szafir SDK z zasobów lub, dla nieznanego systemu, z folderu pliku JAR.
     *
     * @return ustawienia Szafir SDK
     * @throws CryptoWrapperConfigurationException przy problemie z odczytem ustawień
     */
    private String readSzafirSettings() {
        try {
            // Wybierz zasób z ustawieniami odpowiadającymi aktualnemu systemowi operacyjnemu
            String szafirSettings;
            // The first matching OS flag wins. Only the final else reads a plain file,
            // settings.xml from the folder given by getJarFolder, instead of a bundled resource.
            if (SystemUtils.IS_OS_WINDOWS) {
                szafirSettings = FileSystemUtils
                        .readOverrideableResourceToString(SzafirCryptoWrapper.class, SZAFIR_SETTINGS_WINDOWS_RESOURCE);
            } else if (SystemUtils.IS_OS_LINUX) {
                szafirSettings = FileSystemUtils
                        .readOverrideableResourceToString(SzafirCryptoWrapper.class, SZAFIR_SETTINGS_LINUX_RESOURCE);
            } else if (SystemUtils.IS_OS_MAC_OSX) {
                szafirSettings = FileSystemUtils
                        .readOverrideableResourceToString(SzafirCryptoWrapper.class, SZAFIR_SETTINGS_MACOSX_RESOURCE);
            } else {
                // Nie rozpoznano systemu operacyjnego, spróbuj odczytać settings.xml z katalogu pliku JAR
                File file = new File(FileSystemUtils.getJarFolder(SzafirCryptoWrapper.class), "settings.xml");
                log.warn("Nieznany system operacyjny, odczytuję ustawienia Szafir SDK z pliku {}", file);
                szafirSettings = FileSystemUtils.readFileToString(file);
            }
            // A null or empty result is a configuration error. It is a runtime exception, so the
            // IOException catch below does not rewrap it.
            if (szafirSettings == null || szafirSettings.isEmpty()) {
                throw new CryptoWrapperConfigurationException("Failed to read SZAFIR settings.");
            }

            return szafirSettings;
        } catch (IOException e) {
            throw new CryptoWrapperConfigurationException("Failed to read SZAFIR settings.", e);
        }
    }

    /**
     * Analizuje plik XML zwrócony przez Szafir SDK.
     *
     * @param taskListXml plik XML zwrócony przez Szafir SDK
     * @return obiekt {@link TaskListType} odzwierciedlający ten plik
     */
    private TaskListType convertToTaskListType(String taskListXml) {
        try {
            // Each call makes its own Unmarshaller from the shared context. The root element is
            // expected to unmarshal to a JAXBElement that wraps a TaskListType.
            Unmarshaller unmarshaller = CachedTaskListContext.getContext().createUnmarshaller();
            @SuppressWarnings("unchecked")
            JAXBElement<TaskListType> el = (JAXBElement<TaskListType>) unmarshaller.unmarshal(new StringReader(taskListXml));
            return el.getValue();
        } catch (JAXBException je) {
            throw new CryptoWrapperExecutionException("Cannot parse result.", je);
        }
    }

    private Map<String, OperationResult> getSignResults(String taskListXml) {
        TaskListType taskList = convertToTaskListType(taskListXml);

        // Keeps only signing tasks from the mixed task list and, within them, only plain signing
        // items, dropping other item kinds. Each item's ID maps to its result and description
        // codes. Collectors.toMap throws IllegalStateException if two items share an ID.
        return taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().stream()
                .filter(o -> o instanceof SigningTaskType)
                .map(SigningTaskType.class::cast)
                .flatMap(st -> st.getSigningTaskItemOrPKCS7ParallelSigningItemOrXAdESCounterSigningItem().stream())
                .filter(o -> o instanceof SigningTaskItemType)
                .map(SigningTaskItemType.class::cast)
                .collect(Collectors.toMap(
                        SigningTaskItemType::getId,
                        sti -> new OperationResult(
                                sti.getSigningResult().getResult(),
                                sti.getSigningResult().getDescription())));
    }

    private Map<String, OperationResult> getEncryptionResults(String taskListXml) {
        TaskListType taskList = convertToTaskListType(taskListXml);
        // Same mapping for encryption tasks, with the result and description read directly from
        // each item. signEncrypt looks entries up by each pair's encryption ID.
        return taskList.getSigningTaskOrVerifyingTaskOrTimeStampingTask().stream()
                .filter(o -> o instanceof EncryptingTask)
                .map(EncryptingTask.class::cast)
                .flatMap(et -> et.getEncryptingTaskItem().stream())
                .collect(Collectors.toMap(
                        EncryptingTask.EncryptingTaskItem::getId,
                        eti -> new OperationResult(
                                eti.getResult(),
                                eti.getDescription())));
    }

    @Override
    public SzafirFilePair createFilePair(File input, File output) {
        return new SzafirFilePair(input, output);
    }
}
