/*
 * Decides when to look for application updates, fetches a schema-validated update descriptor from
 * a list of URLs, compares its build with the installed build, and downloads and signature-checks
 * the installer on a background thread. getNewVersionStatus is the centre: it reads a descriptor
 * persisted by an unfinished download, gets the current one through getUpdateDescriptor, checks
 * installer files in the update folder with verifyInstallerSignature, and ends by pruning that
 * folder with cleanUpdateFolder. DownloadThread either gets a status or calls getNewVersionStatus
 * itself. It then repeats HTTP saves into a temporary file, named by
 * generateTemporaryUpdateFileName, until that file reaches the descriptor's size, pausing while
 * tasks run. The singleton's downloadProcess flag, listener and descriptor cache are shared across
 * threads. The static downloadRunning flag lets only one DownloadThread get past its entry check
 * at a time.
 */
package pl.com.galmelix.szafir.update;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.MessageFormat;
import java.time.ZoneOffset;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;

import org.bouncycastle.util.encoders.Hex;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.CheckNewVersionType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.szafir.util.HttpClientHelper;
import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.cache.values.Flag;
import pl.com.galmelix.net.UrlEncoder;
import pl.com.galmelix.util.rsa.RSAVerifier;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;

public class UpdateManager {
    /**
     * Status codes returned by getNewVersionStatus; ERROR means no descriptor could be obtained,
     * and DOWNLOADING is also returned when that call itself starts a resumed download.
     */
    public static final int UM_ERROR = -1;
    public static final int UM_LACK_OF_NEW_VERSION = 0;
    public static final int UM_NEW_VERSION_IN_NETWORK = 1;
    public static final int UM_NEW_VERSION_ON_DISK = 2;
    public static final int UM_DOWNLOADING = 3;

    /**
     * Prefix of every generated temporary file name; cleanUpdateFolder compares whole names, so it
     * must match what generateTemporaryUpdateFileName produces.
     */
    public static final String SZAFIR_PREFIX = "SZAFIR_";

    /**
     * Wait in milliseconds (10 s) between checks while other tasks are running.
     */
    private static long DOWNLOAD_INTERVAL = 10 * 1000;

    private static UpdateManager instance = null;

    /**
     * True while a DownloadThread is inside its download block; set before the descriptor is
     * fetched and cleared in its finally, so status checks report DOWNLOADING and downloadStart
     * refuses to start another thread.
     */
    private boolean downloadProcess = false;
    /**
     * Static monitor and flag; each DownloadThread checks and sets it on entry and clears it on
     * exit, so a thread started while another is working returns at once.
     */
    private static Flag downloadRunning = new Flag(Boolean.FALSE);

    /**
     * Holds the fetched descriptor under the key "descriptor" so repeated status checks and the
     * per-file lookups in cleanUpdateFolder do not refetch it; 10 * 60 * 1000 is 600000 ms, ten
     * minutes.
     */
    private SimpleCache cache = new SimpleCache(1, 10 * 60 * 1000);

    /**
     * Called with downloadFinish only after a download loop completes; null means nobody is told.
     */
    private IUpdateManagerListener listener = null;

    private UpdateManager() {
    }

    private static final Logger logger = Logger.getLogger(UpdateManager.class.getName());

    /**
     * Lazily creates the single instance on the first call.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void setUpdateManagerListener(IUpdateManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Czy sprawdzać aktualizacje.
     */
    public boolean isCheckUpdatesEnabled() {
        // The result is true when the profile's check type is not NONE and the stored last-check
        // time is empty, or falls in an earlier calendar year. For MONTH, WEEK or DAY in the same
        // year, it is also true when the stored month, week of year or day of year is earlier. Any
        // exception gives false.
        boolean result = false;

        try {
            ConfigManager cm = ConfigManager.getInstance();
            AppPropertiesManager apm = AppPropertiesManager.getInstance();

            CheckNewVersionType type = cm.getActiveProfileView().getNetProperties()
                    .getCheckNewVersionType();

            if (!type.equals(CheckNewVersionType.NONE)) {

                String lastCheckTxt = apm.getPropertyString("DownloadManager-lastCheck");

                if (StringUtil.isEmpty(lastCheckTxt)) {
                    // nigdy nie sprawdzano więc na pewno sprawdzić
                    result = true;
                } else {
                    GregorianCalendar calendar = new GregorianCalendar();
                    GregorianCalendar calendarLastCheck = new GregorianCalendar();

                    calendarLastCheck
                            .setTime(DateTimeHelper.toDate(lastCheckTxt, "yyyy-MM-dd HH:mm:ss"));

                    // Example: a last check in December of the previous year, with today in
                    // January, gives true here for every type; a stored year later than the
                    // current one leaves the result false.
                    if (calendarLastCheck.get(GregorianCalendar.YEAR) < calendar
                            .get(GregorianCalendar.YEAR)) {
                        // poprzednie lata
                        result = true;
                    } else if (calendarLastCheck.get(GregorianCalendar.YEAR) == calendar
                            .get(GregorianCalendar.YEAR)) {
                        if (type.equals(CheckNewVersionType.MONTH)) {
                            result = calendarLastCheck.get(GregorianCalendar.MONTH) < calendar
                                    .get(GregorianCalendar.MONTH);
                        } else if (type.equals(CheckNewVersionType.WEEK)) {
                            // Example for WEEK: last check in week 10 and now week 11 gives true;
                            // the same week gives false until the week number changes.
                            result = calendarLastCheck.get(GregorianCalendar.WEEK_OF_YEAR) < calendar
                                    .get(GregorianCalendar.WEEK_OF_YEAR);
                        } else if (type.equals(CheckNewVersionType.DAY)) {
                            result = calendarLastCheck.get(GregorianCalendar.DAY_OF_YEAR) < calendar
                                    .get(GregorianCalendar.DAY_OF_YEAR);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "", ex);
            result = false;
        }

        return result;
    }

    /**
     * Konkretny deskryptor.
     */
    public DescriptorWrapper getUpdateDescriptor() {
        // On a cache miss, each configured URL is tried in order. A fetch or parse exception only
        // logs and moves on, and a response that fails schema validation is skipped. Null is
        // returned, and not cached, when no URL is configured or none succeeds, so the next call
        // tries again.
        DescriptorWrapper result = (DescriptorWrapper) cache.get("descriptor");

        if (result == null) {
            String[] updateUrlArray = TechConfigManager.getInstance().getUpdateURL();

            for (int i = 0; (updateUrlArray != null) && (i < updateUrlArray.length); i++) {
                String updateURL = updateUrlArray[i];

                if (TechConfigManager.getInstance().isDebugMode()) {
                    logger.log(Level.CONFIG, "Pobieram deskryptor z " + updateURL);
                }

                try {
                    String xml = HttpClientHelper.getText(updateURL, StandardCharsets.UTF_8);

                    if (isValidated(xml)) {
                        result = DescriptorAnalizer.getDescriptor(xml);
                        cache.put("descriptor", result);
                        // Stops at the first valid source; later URLs act only as fallbacks.
                        break;
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.101"), ex);

                    ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.101"));
                }
            }
        }

        return result;
    }

    /**
     * Generuje nazwę tymczasowego pliku aktualizacji.
     */
    public static String generateTemporaryUpdateFileName(DescriptorWrapper descriptorWrapper) {
        // The name is the prefix plus the SHA-256 hex of the descriptor's file name joined to the
        // installed bin path's modification time. Any change to that time yields a new name, so a
        // partial file from before the change is no longer matched and gets pruned.
        String fileNameToHash = null;

        // bierzemy czas ostatniej modyfikacji Szafira i nazwę pliku z deskryptora
        Path installedSzafirLocation = Paths.get(ApplicationFolderManager.getInstance().getApplicationBinPath());
        try {
            BasicFileAttributes attr = Files.readAttributes(installedSzafirLocation, BasicFileAttributes.class);
            FileTime fileTime = attr.lastModifiedTime();
            // Converting to UTC gives ISO-8601 text ending in Z, so the hashed string does not
            // depend on the local time zone.
            String fileTimeUTC = fileTime.toInstant().atOffset(ZoneOffset.UTC).toString();
            fileNameToHash = descriptorWrapper.getFileName() + fileTimeUTC;
        } catch (Exception e) {
            // daj nazwę instalatora i nazwę katalogu domowego
            fileNameToHash = descriptorWrapper.getFileName() + ApplicationFolderManager.getInstance().getUserHomePath();
        }

        try {
            byte[] fileHash = new PublicProvider().hashMessage(fileNameToHash.getBytes(StandardCharsets.UTF_8), SupportedDigestAlgorithm.SHA256);
            // A 32-byte digest becomes 64 lowercase hex characters after the prefix; if hashing
            // fails, every descriptor maps to the same fixed name.
            return SZAFIR_PREFIX + Hex.toHexString(fileHash);
        } catch (ProviderException e) {
            return SZAFIR_PREFIX + "UPDATE";
        }
    }


    public int getNewVersionStatus() {
        int result = UM_LACK_OF_NEW_VERSION;

        // A download already in progress short-circuits all descriptor and file checks.
        if (downloadProcess) {
            result = UM_DOWNLOADING;
        } else {
            AppPropertiesManager apm = AppPropertiesManager.getInstance();

            // pobranie poprzednio ściągniętego deskryptora
            DescriptorWrapper rememberedDescriptor = null;
            // DownloadThread stores the descriptor here before downloading and removes it after
            // success, so a stored value marks an unfinished download; a missing or undecodable
            // value becomes null.
            try {
                String descriptorB64 = apm
                        .getPropertyString("DownloadManager-descriptor");

                if (descriptorB64 != null) {
                    rememberedDescriptor = (DescriptorWrapper) Base64Helper
                            .decodeObject(descriptorB64);
                }
            } catch (Exception ex) {
                rememberedDescriptor = null;
            }

            DescriptorWrapper descriptor = this.getUpdateDescriptor();

            if (descriptor == null) {
                result = UM_ERROR;
            } else {
                long currentBuild = ConfigManager.getApplicationBuild();

                if (descriptor.equals(rememberedDescriptor)) {
                    // The installed build already reaches the descriptor's build, so the
                    // remembered descriptor is dropped and the check time recorded, ending any
                    // resume.
                    if (currentBuild >= descriptor.getBuild()) {
                        // zainstalowana wersja nie jest starsza niż wersja z deskryptora
                        apm.setProperty("DownloadManager-lastCheck", DateTimeHelper
                                .getCurrentDateTime());
                        apm.removeProperty("DownloadManager-descriptor");
                        apm.saveProperties();
                        result = UM_LACK_OF_NEW_VERSION;

                        logger.log(Level.WARNING, "Problem z pobraniem - nieprawidłowy numer wersji");
                    } else {
                        // The thread gets the DOWNLOADING status, so it skips its own status check
                        // and continues filling the existing temporary file; this status also
                        // keeps cleanUpdateFolder from deleting that file.
                        result = UM_DOWNLOADING;

                        // kontynuacja pobierania
                        DownloadThread downloadThread = new DownloadThread(result);
                        downloadThread.start();
                    }
                } else {
                    // Recording the check time here makes isCheckUpdatesEnabled wait for the next
                    // period, whatever the comparison below decides.
                    apm.setProperty("DownloadManager-lastCheck", DateTimeHelper.getCurrentDateTime());
                    apm.saveProperties();

                    if (currentBuild >= descriptor.getBuild()) {
                        result = UM_LACK_OF_NEW_VERSION;
                    } else {
                        String updatePath = ApplicationFolderManager.getInstance()
                                .getUpdatePath();
                        String temporaryUpdateFileName = UpdateManager.generateTemporaryUpdateFileName(descriptor);

                        File wellSignedFile = new File(updatePath, descriptor
                                .getFileName());
                        File temporaryUpdateFile = new File(updatePath, temporaryUpdateFileName);

                        boolean tempRenamedAndVerified = false;

                        // Only a temporary file of exactly the descriptor's size is verified; a
                        // shorter, partial file is left alone. A valid one is renamed to the
                        // descriptor's file name.
                        if (temporaryUpdateFile.exists() && temporaryUpdateFile.length() == descriptor.getFileSize()) {
                            // po poprawnej weryfikacji podpisu plik tymczasowy dostaje docelową nazwę
                            result = verifyInstallerSignature(descriptor, temporaryUpdateFile);
                            if (result == UM_NEW_VERSION_ON_DISK) {
                                tempRenamedAndVerified = temporaryUpdateFile.renameTo(wellSignedFile);
                            }
                        }

                        // If the temporary file was absent, partial, invalid or could not be
                        // renamed, an installer already under its final name is verified again on
                        // every call; otherwise the new version must be fetched.
                        if (!tempRenamedAndVerified) {
                            if (wellSignedFile.exists() && wellSignedFile.length() == descriptor.getFileSize()) {
                                result = verifyInstallerSignature(descriptor, wellSignedFile);
                            } else {
                                result = UM_NEW_VERSION_IN_NETWORK;
                            }
                        }

                    }
                }
            }
        }

        // Runs for every result, so ERROR, LACK_OF_NEW_VERSION and IN_NETWORK empty the update
        // folder.
        cleanUpdateFolder(result);

        return result;
    }

    /**
     * The file is checked against the descriptor's Base64 signature with the bundled signing
     * certificate. A failed check returns IN_NETWORK and keeps the file for now, though
     * cleanUpdateFolder then deletes it. An exception deletes the file immediately.
     */
    private static int verifyInstallerSignature(DescriptorWrapper descriptor, File verifyingFile) {
        int result;

        try {
            byte[] cert = ResourceManager.getBytesByRelativePath("szafir_signing.cer");
            byte[] sigBytes = Base64Helper.decode(descriptor.getSig());

            RSAVerifier rsaVerifier = new RSAVerifier(cert);
            if (rsaVerifier.verify(verifyingFile, sigBytes)) {
                result = UM_NEW_VERSION_ON_DISK;
            } else {
                result = UM_NEW_VERSION_IN_NETWORK;
                logger.log(Level.WARNING, "Problem z weryfikacją nowej wersji aplikacji pobranej z sieci.");

                ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.102"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z weryfikacją nowej wersji aplikacji pobranej z sieci.", ex);

            FileUtil.delete(verifyingFile);

            result = UM_NEW_VERSION_IN_NETWORK;
        }

        return result;
    }


    /**
     * For statuses other than ON_DISK and DOWNLOADING every listed file is deleted; otherwise only
     * the current descriptor's temporary name and final installer name are kept. Failures are
     * caught per file, so one bad entry does not stop the rest.
     */
    void cleanUpdateFolder(int status) {
        String updatePath = ApplicationFolderManager.getInstance().getUpdatePath();
        File[] fileList = FileUtil.getFiles(new File(updatePath), true);

        for (int i = 0; (fileList != null) && (i < fileList.length); i++) {
            try {
                File updateFile = fileList[i];

                if (status != UpdateManager.UM_NEW_VERSION_ON_DISK && status != UpdateManager.UM_DOWNLOADING) {
                    // usun wszystkie pliki z katalogu aktualizacji
                    if (updateFile.delete()) {
                        logger.log(Level.SEVERE, "Delete temporary file: " + updateFile.getAbsolutePath());
                    }
                } else {
                    // zostaw plik tymczasowy i plik nowej wersji, usun pozostale
                    DescriptorWrapper descriptor = getUpdateDescriptor();
                    String temporaryUpdateFileName = UpdateManager.generateTemporaryUpdateFileName(descriptor);

                    if (!updateFile.getName().equals(temporaryUpdateFileName) && !updateFile.getName().equals(descriptor.getFileName()) && updateFile.delete()) {
                        logger.log(Level.SEVERE, "Delete useless temporary file: " + updateFile.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isDownloadProcess() {
        return downloadProcess;
    }

    /**
     * The thread gets a null status so it calls getNewVersionStatus itself; false is returned only
     * when downloadProcess is already set.
     */
    public boolean downloadStart() {
        boolean result = false;

        if (!downloadProcess) {
            DownloadThread downloadThread = new DownloadThread(null);
            downloadThread.start();
            result = true;
        }

        return result;
    }


    /**
     * Validation uses the XSD from getSchemaFile; the result is false only when building the
     * parser or parsing throws.
     */
    private boolean isValidated(String xml) {
        boolean result = true;

        try {
            SAXParser parser = XMLSAXParserFactory.getSaxParserWithSchemaInstance(getSchemaFile());
            parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new SimpleXMLErrorHandler());
        } catch (Exception ex) {
            result = false;
            logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.102"), ex);
        }

        return result;
    }


    /**
     * Odnosi się do schematu przechowywanego w katalogu konfiguracyjnym
     * użytkownika
     */
    private File getSchemaFile() throws IOException {
        // The config path is joined without a separator, so it must already end with one. A schema
        // file already on disk is reused as it is; the bundled copy is written only when it is
        // missing.
        String configPath = ApplicationFolderManager.getInstance().getConfigPath();
        File result = new File(configPath + "update-descriptor.xsd");

        if (!result.exists()) {
            byte[] xsd = ResourceManager.getBytesByRelativePath("update-descriptor.xsd");
            FileUtil.saveFile(result, xsd);
        }

        return result;
    }

    /**
     * Wątek pobierający i weryfikujący aktualizacje.
     */
    private class DownloadThread extends Thread {
        /**
         * Null makes run compute the status itself; a value, as passed by getNewVersionStatus,
         * skips that call and avoids recursion into another resume.
         */
        private Integer iStatus = null;

        public DownloadThread(Integer iStatus) {
            super();

            this.iStatus = iStatus;
        }

        @Override
        public void run() {
            AppPropertiesManager apm = AppPropertiesManager.getInstance();

            // Check and set happen under one monitor so two threads cannot both start downloading.
            synchronized (downloadRunning) {
                if (downloadRunning.value)
                    return;
                else
                    downloadRunning.value = true;
            }

            int status = 0;

            if (this.iStatus != null)
                status = this.iStatus;
            else
                status = getNewVersionStatus();

            // pobieranie możliwe tylko dla tych statusów
            if (status == UM_NEW_VERSION_IN_NETWORK || status == UM_DOWNLOADING) {
                try {
                    // Set before the descriptor fetch so concurrent status checks already report
                    // DOWNLOADING.
                    downloadProcess = true;

                    DescriptorWrapper descriptor = getUpdateDescriptor();

                    if (descriptor != null) {
                        // deskryptor do odebrania

                        apm.setProperty("DownloadManager-descriptor", Base64Helper.encodeObject(descriptor));
                        apm.setProperty("UpdateManager.downloadProcessEnabled", "true");
                        apm.saveProperties();

                        String address = descriptor.getLocation()
                                + UrlEncoder.encodeUrl(descriptor.getFileName(), false);

                        String updatePath = ApplicationFolderManager.getInstance()
                                .getUpdatePath();

                        String temporaryUpdateFileName = UpdateManager.generateTemporaryUpdateFileName(descriptor);
                        // Plain concatenation; it names the same file that getNewVersionStatus
                        // checks only when the update path ends with a separator.
                        File file = new File(updatePath + temporaryUpdateFileName);

                        long currentFileSize = 0l;

                        // An existing partial file sets the starting size, so a resumed download
                        // skips the loop when the file is already complete.
                        if (file.exists()) {
                            currentFileSize = file.length();
                        }

                        // Repeats until the saved size reaches the descriptor's size. Example: a
                        // 5242880-byte installer is reported as 5120 KB of 5120 KB when finished.
                        while (currentFileSize < descriptor.getFileSize()) {
                            if (TaskManager.getInstance().isRunningTasks()) {
                                // poczekaj z pobieraniem, aż zadania się zakończą
                                sleep(DOWNLOAD_INTERVAL);
                                // While tasks run, the loop only sleeps and rechecks, without
                                // touching the network.
                                continue;
                            }

                            // The start message is shown only when nothing has been saved yet, not
                            // on each resumed pass.
                            if (!file.exists() || file.length() == 0) {
                                ConsoleWriterHelper.getInstance().write(
                                        MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.103"),
                                                descriptor.getVersion()));
                            }

                            if (TechConfigManager.getInstance().isDebugMode()) {
                                logger.log(Level.CONFIG, "Pobieram nową wersję z " + address);
                            }

                            currentFileSize = HttpClientHelper.save(address, file);

                            ConsoleWriterHelper.getInstance().write(
                                    MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.104"),
                                            currentFileSize / 1024, descriptor.getFileSize() / 1024, descriptor
                                                    .getVersion()));
                        }

                        ConsoleWriterHelper.getInstance().write(
                                MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.105"),
                                        descriptor.getVersion()));

                        // sukces - trzeba usunąć informację o deskryptorze
                        apm.removeProperty("DownloadManager-descriptor");
                        apm.saveProperties();

                        if (listener != null)
                            listener.downloadFinish();
                    }
                } catch (Exception ex) {
                    // Any failure, including an interrupted sleep, leaves the stored descriptor in
                    // place, so a later status check resumes this download.
                    logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.103"), ex);

                    ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.106"));
                } finally {
                    // Always clears the in-progress state and stored flag, whether the download
                    // succeeded or failed.
                    downloadProcess = false;
                    apm.setProperty("UpdateManager.downloadProcessEnabled", "false");
                    apm.saveProperties();
                }
            }

            synchronized (downloadRunning) {
                // Released on both paths, so a later DownloadThread can proceed.
                downloadRunning.value = false;
            }
        }
    }

}
