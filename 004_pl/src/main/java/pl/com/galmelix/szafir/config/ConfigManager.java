/*
 * Holds the application's configuration as a lazily created singleton that reads an
 * ApplicationConfig from the config folder and then pushes the active profile's proxy and
 * verification switches into ProxyManager and SdkSettings. Callers edit profiles in memory through
 * index-based methods, where index 0 is the default profile and index i is user profile i-1. They
 * then either commit to save and re-apply, or rollback to reload from disk. The local certificate
 * store and the provider manager are cached per instance, and commit and rollback drop the cached
 * provider manager so the next request rebuilds it from the active profile. Static helpers install
 * the root-logger file handlers, log an environment summary, and read name, version and build from
 * the class's resource bundle.
 */
package pl.com.galmelix.szafir.config;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.szafir.certstore.HistoricalCRLsAddressesManager;
import pl.com.galmelix.szafir.certstore.HistoricalCRLsAddressesManagerRecord;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.logging.TimestampFormatter;
import pl.com.galmelix.util.logging.LevelFilter;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProtocol;

public class ConfigManager {
    public static final SupportedDigestAlgorithm DEFAULT_DIGEST_ALGORITHM_FOR_TS = SupportedDigestAlgorithm.SHA256;
    public static final String LICENSE_PL = "Szafir - Umowa licencyjna.pdf";
    public static final String LICENSE_EN = "Szafir - License.pdf";  
    
    public static final String DEFAULT_FONT_PROPERTY_NAME = "Default-PDF-Fonts";
    
    public static final int DEFAULT_THREAD_COUNT_FOR_SIGNING = 4;
    public static final int DEFAULT_THREAD_COUNT_FOR_SIGNING_MSZAFIR = 20;
    
    /**
     * Keys written by configureLoggers as key=value lines; a property that is not set is written
     * as the text null, because System.getProperty returns null and StringBuilder.append(String)
     * prints it that way.
     */
    private static final String[] SYSTEM_PROPS = new String[] {"java.version", "java.vm.name", "java.vm.version", "java.home", "java.io.tmpdir", "os.arch", "os.name", "os.version", "sun.arch.data.model", "user.name", "thread.count.signing", "thread.count.signing.mszafir"};
    /**
     * Static but assigned in the constructor, so it exists only once getInstance has run; commit
     * and rollback both go through it.
     */
    private static ConfigurationReader configReader;
    private static ConfigManager instance = null;
    /**
     * Guards handler installation so later calls of configureLoggers only log the environment
     * summary again; it is set even when installation failed partway, so no retry happens.
     */
    private static boolean configureLoggers = false;
    /**
     * Loaded during class initialization; if the bundle is missing, the class itself fails to
     * initialize.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(ConfigManager.class.getName());
    /**
     * Null means not yet computed; isArch64 fills it on first call.
     */
    private static Boolean arch64 = null;
    
    /**
     * Replaced wholesale by rollback; profile edits change this object in memory until commit
     * saves it.
     */
    private ApplicationConfig config = null;
    private LocalStore localStore = null;
    /**
     * Cache filled by the no-argument getProviderManager and cleared by commit, rollback and the
     * overload that takes a description.
     */
    private ProviderManager providerManager = null;
    
    private static final Logger logger = Logger.getLogger(ConfigManager.class.getName());

    private ConfigManager() {
        configReader = new ConfigurationReader(ApplicationFolderManager.getInstance().getConfigPath());
        config = configReader.readConfiguration();
    }

    /**
     * Settings are applied right after construction so that proxies and SdkSettings follow the
     * saved active profile before any caller uses the instance.
     */
    public synchronized static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.setParamsToSystemAndEngine();
        }
        return instance;
    }
    
    public static void configureLoggers() {    
        if (!configureLoggers) {  // Pierwsze konfigurowanie LOGerów
            
            Logger rootLogger = Logger.getLogger("");
            
            try {               
                // Every existing root handler, including any default console handler, is removed
                // so output goes only to the handlers added below.
                Handler[] handler = rootLogger.getHandlers();
                for (int i=0; i<handler.length; i++) 
                    rootLogger.removeHandler(handler[i]);
                                
                Formatter formatter = new SimpleFormatter();
                
                Formatter basicFormatter = new TimestampFormatter();
                
                // Each log file gets its own LevelFilter built from the given level; info and
                // debug use the timestamp formatter, warning and error the simple one.
                rootLogger.addHandler(getFileHandler("info", basicFormatter, Level.INFO));        
                rootLogger.addHandler(getFileHandler("debug", basicFormatter, Level.CONFIG));
                
                rootLogger.addHandler(getFileHandler("warning", formatter, Level.WARNING));
                rootLogger.addHandler(getFileHandler("error", formatter, Level.SEVERE));
                
                String appFolder = ApplicationFolderManager.getInstance().getApplicationPath();
                
                // The console handler is added only when the application path contains this
                // substring after the first character; a match at position 0 does not count
                // because the test is greater than zero.
                if (appFolder.indexOf("\\Workspace\\NetBeans") > 0) {
                    LevelFilter levelFilter =new LevelFilter(); 
                    ConsoleHandler consoleHandler = new ConsoleHandler();
                    consoleHandler.setFilter(levelFilter); 
                    rootLogger.addHandler(consoleHandler);
                }                        
                
                // The root logger passes everything, leaving selection to each handler's filter.
                rootLogger.setLevel(Level.ALL);
                
            } catch ( Exception ex ) {
                // Handlers added before the failure stay attached, and the flag below is still
                // set.
                rootLogger.log(Level.SEVERE, ResourceManager.getLogMessage(ConfigManager.class, "msg.201"), ex);
            }
            
            configureLoggers = true;                               
        
        } // if (!configureLoggers -> Pierwsze konfigurowanie LOGerów
        
        Logger loggerTmp = Logger.getLogger(ConfigManager.class.getName());

        loggerTmp.log(Level.INFO, ResourceManager.getLogMessage(ConfigManager.class, "msg.101"));
        String appVersion = ConfigManager.getApplicationNameAndFullVersion();
        
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("\r\n");
        buffer.append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
        buffer.append("\r\n");
        
        buffer.append("app.version=");
        buffer.append(appVersion);
        buffer.append("\r\n");
        
        for (int i=0; i<SYSTEM_PROPS.length; i++) {
            buffer.append(SYSTEM_PROPS[i]);
            buffer.append("=");
            buffer.append(System.getProperty(SYSTEM_PROPS[i]));
            buffer.append("\r\n");
        }
        buffer.append("\r\n");
        
        buffer.append("applicationPath=");
        buffer.append(ApplicationFolderManager.getInstance().getApplicationPath());
        buffer.append("\r\n");
        
        buffer.append("userHomePath=");
        buffer.append(ApplicationFolderManager.getInstance().getUserHomePath());
        buffer.append("\r\n");
        
        buffer.append("userDataPath=");
        buffer.append(ApplicationFolderManager.getInstance().getUserDataPath());
        buffer.append("\r\n");
        
        buffer.append("configPath=");
        buffer.append(ApplicationFolderManager.getInstance().getConfigPath());
        buffer.append("\r\n");
        
        buffer.append("logsPath=");
        buffer.append(ApplicationFolderManager.getInstance().getLogsPath());
        buffer.append("\r\n");
        
        buffer.append("temporaryPath=");
        buffer.append(ApplicationFolderManager.getInstance().getTemporaryPath());
        buffer.append("\r\n");
        
        buffer.append("commandPath=");
        buffer.append(ApplicationFolderManager.getInstance().getCommandPath());
        buffer.append("\r\n");
        
        buffer.append("java.library.path=");
        buffer.append(System.getProperty("java.library.path"));
        buffer.append("\r\n");
        
        buffer.append("\r\n");
        
        // Each probe sits in its own try block, so a failure in one is logged and the summary
        // still gets the remaining sections.
        try {
            
            buffer.append("SAXParserFactory.class=");
            buffer.append(SAXParserFactory.newInstance().getClass().getName());
            buffer.append("\r\n");
            
            buffer.append("DocumentBuilderFactor.classy=");
            buffer.append(DocumentBuilderFactory.newInstance().getClass().getName());
            buffer.append("\r\n");
            
            buffer.append("TransformerFactory.class=");
            buffer.append(TransformerFactory.newInstance().getClass().getName());
            buffer.append("\r\n");
            
            buffer.append("XPathFactory.class=");
            buffer.append(XPathFactory.newInstance().getClass().getName());
            buffer.append("\r\n");
            
        } catch ( Exception ex ) {
            loggerTmp.log(Level.SEVERE, null, ex);
        } 
        
        try {            
            
            // For an opaque location such as jar:file:/opt/app/szafir.jar!/ the text before the
            // exclamation mark and after the last slash gives szafir.jar. Because the base is
            // opaque, resolve returns the file URI of that name in the current working directory.
            // A hierarchical file location is printed as it is.
            URI iAmHere = ConfigManager.class.getProtectionDomain().getCodeSource().getLocation().toURI();
           
            if ( iAmHere.isOpaque() ) {
               String  jarName = iAmHere.toString();
               jarName = jarName.substring( 0, jarName.indexOf("!") );    
               jarName = jarName.substring( jarName.lastIndexOf("/")+1 );
               iAmHere = iAmHere.resolve( new File(jarName).toURI() );
           }
            
            buffer.append("\r\n");
            buffer.append(new File(iAmHere).getAbsolutePath());
            buffer.append("\r\n"); 

        } catch ( Exception ex ) {
            loggerTmp.log(Level.SEVERE, null, ex);
        } 
        
        try {
             
            // The screen calls throw when no display is available; the exception is logged and the
            // closing rule and CONFIG entry are still written.
            Toolkit toolkit = Toolkit.getDefaultToolkit();
             
            Dimension screenSize = toolkit.getScreenSize();
            int screenResolution = toolkit.getScreenResolution();
            
            buffer.append("\r\n");
            buffer.append("screenSize=");
            buffer.append(screenSize.width);
            buffer.append("x");
            buffer.append(screenSize.height);
            
            buffer.append("\r\n");
            buffer.append("screenResolution=");
            buffer.append(screenResolution);            
            buffer.append("\r\n");
             
        } catch ( Exception ex ) {
            loggerTmp.log(Level.SEVERE, null, ex);
        }
        
        buffer.append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
        buffer.append("\r\n");
        
        loggerTmp.log(Level.CONFIG, buffer.toString());
    }   
    
    /**
     * The file pattern is the logs path directly followed by the name and .log, so the logs path
     * must already end with a separator. Each file is capped at 1048576 bytes and rotated across 8
     * generations with appending on. With more than one file and no generation token in the
     * pattern, FileHandler adds one to the end of the name.
     */
    private static FileHandler getFileHandler(String name, Formatter formatter, Level level) throws IOException {
        FileHandler handler = new FileHandler(new StringBuilder(String.valueOf(ApplicationFolderManager.getInstance().getLogsPath())).append(name).append(".log").toString(), 
                1048576, 8, true);
        handler.setFormatter(formatter);
        handler.setFilter(new LevelFilter(level)); 
        return handler;
    }
    
    public GlobalParameters getGlobalParams() {
        return config.getGlobalParams();
    }
    
    public boolean verifyPassword(String password) { 
        return config.getGlobalParams().verifyPassword(password);
    }
    
    /**
     * Saves first, then stops the cached provider manager, logging a failure as a warning without
     * aborting. It re-applies proxy and SDK settings from the now-saved active profile, and
     * finally drops the cache so getProviderManager rebuilds it.
     */
    public void commit() {
        configReader.saveConfiguration(config);
        
        if (providerManager!=null) {
            try {
                providerManager.stopCrypto();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "providerManager -> stopCrypto()", ex);
            }
        }
        
        setParamsToSystemAndEngine();
        providerManager = null;
    }
    
    /**
     * Rereads the saved file, discarding every unsaved profile edit; the cached provider manager
     * is dropped without calling stopCrypto.
     */
    public void rollback() {
        config = configReader.readConfiguration();
        
        setParamsToSystemAndEngine();
        providerManager = null;
    }
    
    public String[] getProfileNames() {
        
        // The array is one longer than the user list so that slot 0 holds the default profile;
        // with two user profiles the result is default, user 0, user 1.
        String[] list = new String[config.getUserProfiles().size()+1];
        
        list[0] = config.getDefaultProfile().getName();
        for (int i=0; i<config.getUserProfiles().size(); i++)
            list[i+1] = config.getUserProfiles().get(i).getName();
        
        return list;
    }    

    public Profile getDefaultProfile() {
        // Returns a copy, so changes made by the caller reach the configuration only through
        // editDefaultProfile or editProfile.
        return new Profile(config.getDefaultProfile());  //Kopia
    }
    
    public Profile getProfile(int idx) {
        // The upper bound passed is the user-list size, which is the highest valid index under the
        // 0-for-default mapping.
        ParameterValidator.assertRange("idx", idx, 0, config.getUserProfiles().size());
        
        Profile result;
        
        if (idx == 0) {
            result = new Profile(config.getDefaultProfile()); //Kopia
        }    
        else {
            // For example, idx 2 copies user-list element 1; update is called only on user-profile
            // copies, never on the default copy.
            result = new Profile(config.getUserProfiles().get(idx-1));  //Kopia
            result.update();
        }    
        return result;
    }
    
    public ProfileView getProfileView(int idx) {
        return new ProfileView(this.getProfile(idx), getDefaultProfile());
    }
    
    public int getProfileCount(){
        return config.getUserProfiles().size() + 1;
    }
    
    /**
     * Appends without checking for duplicates, so the new profile gets index getProfileCount() - 1
     * after the call.
     */
    public void addProfile(Profile profile) {
        ParameterValidator.assertNotNull("profile", profile);
        config.getUserProfiles().add(profile);
    }
    
    /**
     * The index is validated through getProfile. Index 0, or a user profile flagged as default, is
     * left in place. The active UID is not touched here; if it pointed at the removed profile,
     * getActiveProfileIndex later falls back to the default.
     */
    public void removeProfile(int idx) {
        Profile profile = getProfile(idx);
        if (profile!=null && !profile.isDefaultProfile()) 
            config.getUserProfiles().remove(idx-1);
    }
    
    /**
     * Only a profile flagged as default is accepted; otherwise the method returns false and
     * changes nothing.
     */
    public boolean editDefaultProfile(Profile profile) {
        ParameterValidator.assertNotNull("profile", profile);
        if (profile.isDefaultProfile()) {
            config.setDefaultProfile(profile);
            return true;
        }
        else
            return false;
    }
    
    public boolean editActiveProfile(Profile profile) {
        ParameterValidator.assertNotNull("profile", profile);
        // Resolving the index may first reset a stale active UID to the default profile, in which
        // case the edit goes to index 0.
        return editProfile(getActiveProfileIndex(), profile);
    }

    public boolean editProfile(int idx, Profile profile) {
        ParameterValidator.assertRange("idx", idx, 0, config.getUserProfiles().size());
        ParameterValidator.assertNotNull("profile", profile);
        
        // For index 0 the result is whatever config.setDefaultProfile reports. User slots refuse a
        // profile flagged as default, so that flag cannot appear in the user list through this
        // method.
        if (idx==0) {
            return config.setDefaultProfile(profile);
        }
        else {
            if (!profile.isDefaultProfile()) {
                config.getUserProfiles().set(idx-1, profile);
                return true;
            }
            else
                return false;
        }
    }
 
    /**
     * Works on the active profile's UID, which must not be null because equals is called on it.
     * The loop does not stop at the first hit, so with duplicate UIDs the last match wins. For
     * example, a UID held by user-list element 1 gives index 2.
     */
    public int getActiveProfileIndex() {
        int result = -1;
        
        String uid = config.getActiveProfileUID();
        
        if (!uid.equals(config.getDefaultProfile().getUid())) {
            for (int i=0; i<config.getUserProfiles().size(); i++) {
                if (uid.equals(config.getUserProfiles().get(i).getUid())) {
                    result = i+1;
                }    
            }
        }
        else  // równe defaultProfile
            result = 0;
        
        // A getter with a side effect: an unknown UID is rewritten in the configuration to the
        // default profile's UID, and that change is saved on the next commit.
        if (result == -1) {   // UID nie znalezione - ustawiam na default
            result = 0; 
            config.setActiveProfileUID(config.getDefaultProfile().getUid());
        }
        
        return result;
    }

    /**
     * Null selects the default profile; the UID is not checked against the list here, and
     * getActiveProfileIndex corrects an unknown one later.
     */
    public void setActiveProfile(Profile profile) {
        if (profile!=null) {
            config.setActiveProfileUID(profile.getUid());
        }
        else {
            config.setActiveProfileUID(config.getDefaultProfile().getUid());
        }
    }
    
    public Profile getActiveProfile() {
        return getProfile(getActiveProfileIndex());
    }
    
    public ProfileView getActiveProfileView() {
        return new ProfileView(getActiveProfile(), getDefaultProfile());
    }
    
    public void setParamsToSystemAndEngine() {
        // Uses the active profile view, which may reset a stale active UID as a side effect.
        ProfileView profile = getActiveProfileView();
        
        // Both HTTP and HTTPS proxies are set only when proxying is enabled; otherwise every proxy
        // is removed, so switching profiles never leaves an old proxy behind.
        if (profile.getNetProperties().isProxyEnabled()) {
            ProxyManager proxyManager = ProxyManager.getInstance();
        
            ProxyProperties httpProxy = profile.getNetProperties().getHTTPProxy();
            ProxyProperties httpsProxy = profile.getNetProperties().getHTTPSProxy();

            proxyManager.setProxy(ProxyProtocol.HTTP, httpProxy.toProxyProp());
            proxyManager.setProxy(ProxyProtocol.HTTPS, httpsProxy.toProxyProp());
            
        } else {
            ProxyManager.getInstance().removeAllProxy();
        }
        
        SdkSettings.setUseTSL(profile.getVerificationProperties().isUseTSL());
        SdkSettings.setOmitTSLforPoland(profile.getVerificationProperties().isOmitTSLforPoland());
        SdkSettings.setUseOCSPoverCRL(profile.getVerificationProperties().isUseOCSPoverCRL());
        SdkSettings.setDownloadCACertificates(profile.getVerificationProperties().isDownloadCACertificates());
        
        StringBuilder buffer = new StringBuilder();        
        
        buffer.append("SdkSettings:");
        buffer.append("\r\n");
        
        buffer.append("UseTSL           -> ");
        buffer.append(profile.getVerificationProperties().isUseTSL());
        buffer.append("\r\n");
        
        buffer.append("OmitTSLforPoland -> ");
        buffer.append(profile.getVerificationProperties().isOmitTSLforPoland());
        buffer.append("\r\n");
        
        buffer.append("UseOCSPoverCRL   -> ");
        buffer.append(profile.getVerificationProperties().isUseOCSPoverCRL());
        buffer.append("\r\n");

        buffer.append("DownloadCACertificates   -> ");
        buffer.append(profile.getVerificationProperties().isDownloadCACertificates());
        buffer.append("\r\n");
        
        logger.log(Level.CONFIG, buffer.toString());
        
        // External providers are switched off on every call, whatever the profile says.
        SdkSettings.setUseExternalProviders(false);
        
        // A missing bundle key is logged as severe and not rethrown, so the proxy and verification
        // settings above stay applied.
        try {
            SdkSettings.set("szafirsdk.applicationName", resourceBundle.getString("appName"));
            SdkSettings.set("szafirsdk.applicationVersion", getApplicationFullVersion());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ResourceManager.getLogMessage(ConfigManager.class, "msg.202"), ex);
        }        
    }

    public synchronized LocalStore getLocalStore() {
        if (localStore == null) {
            try {
                byte[] buffer;
                
                // The config path is joined directly with the file name, so it must end with a
                // separator. On first use the bundled settings.xml is copied there, and the copy
                // is what gets parsed.
                File settingsFile = new File(new StringBuilder(String.valueOf(ApplicationFolderManager.getInstance().getConfigPath())).append("settings.xml").toString());
                if ( ! settingsFile.exists() ) {
                    buffer = ResourceManager.getBytesByRelativePath("settings.xml");
                    FileUtil.saveFile(settingsFile, buffer);
                }
                
                String xml = FileUtil.loadTextFile(settingsFile);
                localStore = Settings.readLocalStoreFromSettingsBuffer(xml, false);  
                
                //Przeniesienie historycznych adresów CRL do certyfikatów CA
                HistoricalCRLsAddressesManager manager = new HistoricalCRLsAddressesManager();
                // Certificates are matched to records by their hex hash. Only certificates that
                // already have a CRL entry get the historical addresses, each as a new list built
                // from the record.
                if (manager.size() > 0) {
                    Iterator<CertificateRecord> iterator = localStore.getElements().iterator(); 
                    
                    while (iterator.hasNext()) {
                        CertificateRecord cert = iterator.next();
                        
                        HistoricalCRLsAddressesManagerRecord record = manager.getRecord(cert.getHashHex());
                        if (record!=null) {
                            CrlEntry crlRevocationInfo = cert.getCrl();
                            if (crlRevocationInfo!=null)
                                crlRevocationInfo.setAttributes(new ArrayList(record.getHistoricalCRLsAddresses()));
                        }    
                    }
                }    
            } catch (Exception ex) {
                // Any failure, including one during the CRL transfer after localStore was
                // assigned, replaces the store with one parsed straight from the bundled resource
                // without writing to disk. If that also fails, null is returned and the next call
                // tries again.
                logger.log(Level.SEVERE, ResourceManager.getLogMessage(ConfigManager.class, "msg.204"), ex);
                try {
                    byte[] buffer = ResourceManager.getBytesByRelativePath("settings.xml"); 
                    String xml = new String(buffer, "UTF-8");  
                    localStore = Settings.readLocalStoreFromSettingsBuffer(xml, false); 
                } catch (Exception ex2) {
                    logger.log(Level.SEVERE, ResourceManager.getLogMessage(ConfigManager.class, "msg.205"), ex2);
                }
            }
        }    
        return localStore;
    }
    
    /**
     * The next getLocalStore reads settings.xml from disk again.
     */
    public synchronized void resetLocalStore() {
        localStore = null;
    }

    public synchronized ProviderManager getProviderManager() throws IOException, ProviderException {
        logger.log(Level.INFO, "ConfigManager.getProviderManager()");
        
        if (providerManager == null) {
            // The description comes from the active profile's component settings plus the P12
            // password map, and the result is cached until commit, rollback or the other overload
            // clears it.
            ProvidersDescription providersDecription = getActiveProfileView().getTechComponentProperties().toProvidersDescription();
            providersDecription.setP12Passwords(P12CertificatePasswordManager.getInstance().getPasswordMap());
            providerManager = ProviderManager.getInstance(providersDecription);
        }    
        return providerManager;
    }     

    public synchronized ProviderManager getProviderManager(ProvidersDescription providersDecription) 
            throws IOException, ProviderException 
    {
        logger.log(Level.INFO, "ConfigManager.getProviderManager(...)");
        
        // The cache is cleared and the manager built for the given description is returned without
        // being cached, so the next no-argument call rebuilds from the active profile.
        providerManager = null;
        return ProviderManager.getInstance(providersDecription);
    }

    // Uzyskanie identyfikatora Aplikacji, wersji i buildu
    public static String getApplicationNameAndFullVersion() {
        // Produces appName appVersionFull (build appBuild); a missing key throws instead of being
        // replaced by a default.
        return new StringBuilder(resourceBundle.getString("appName")).append(" ")
                .append(resourceBundle.getString("appVersionFull"))
                .append(" (build ").append(resourceBundle.getString("appBuild")).append(")").toString();
    }

    // Uzyskanie identyfikatora Aplikacji i wersji
    public static String getApplicationNameAndVersion() {
        return new StringBuilder(resourceBundle.getString("appName")).append(" ")
                .append(resourceBundle.getString("appVersion")).toString();
    }

    // Uzyskanie wersji i buildu
    public static String getApplicationFullVersion() {
        return new StringBuilder(resourceBundle.getString("appVersionFull"))
                .append(" (build ").append(resourceBundle.getString("appBuild")).append(")").toString();
    }

    // Uzyskanie numeru buildu programu
    public static int getApplicationBuild() {
        try {
            // A missing key or a non-numeric build value yields 0.
            return Integer.parseInt(resourceBundle.getString("appBuild"));
        } catch (Exception ex) {
            return 0;
        }    
    }
    
    public static Profile getStartDefaultProfile() {
        // Built from a fresh ApplicationConfig, so it reflects the starting defaults and not the
        // saved or edited configuration.
        return new ApplicationConfig().getDefaultProfile();
    }
    
    public static boolean isArch64() {
        if (arch64 == null) {
            try {
                // When sun.arch.data.model is missing or not a number, the check falls back to
                // os.arch containing 64; for example amd64 gives true. The answer is cached for
                // later calls.
                arch64 = Integer.parseInt(System.getProperty("sun.arch.data.model")) == 64;
            } catch (Exception ex) {
                arch64 = System.getProperty("os.arch").indexOf("64") != -1;
            }
        }    
        return arch64;
    }
    
    public static int getSystemPropertyInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            // A missing property makes parseInt throw on null, and so does a non-numeric value;
            // both leave the default in place.
            result = Integer.parseInt(System.getProperty(key));
        } catch (Exception ex) {
        }
        return result;
    }
    
    public static void printSysProps() {
        System.out.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
        System.out.println(new StringBuilder("java.net.useSystemProxies -> ").append(System.getProperty("java.net.useSystemProxies")).toString());
        
        System.out.println(new StringBuilder("http.proxyHost -> ").append(System.getProperty("http.proxyHost")).toString());
        System.out.println(new StringBuilder("http.proxyPort -> ").append(System.getProperty("http.proxyPort")).toString());
        System.out.println(new StringBuilder("http.proxyUser -> ").append(System.getProperty("http.proxyUser")).toString());
        // Password properties are printed as **** when set and as null otherwise, so their values
        // never reach standard output.
        System.out.println(new StringBuilder("http.proxyPassword -> ").append(System.getProperty("http.proxyPassword") != null ? "****" : null).toString());
        System.out.println(new StringBuilder("http.nonProxyHosts -> ").append(System.getProperty("http.nonProxyHosts")).toString());
        
        System.out.println(new StringBuilder("https.proxyHost -> ").append(System.getProperty("https.proxyHost")).toString());
        System.out.println(new StringBuilder("https.proxyPort -> ").append(System.getProperty("https.proxyPort")).toString());
        System.out.println(new StringBuilder("https.proxyUser -> ").append(System.getProperty("https.proxyUser")).toString());
        System.out.println(new StringBuilder("https.proxyPassword -> ").append(System.getProperty("https.proxyPassword") != null ? "****" : null).toString());
        System.out.println(new StringBuilder("https.nonProxyHosts -> ").append(System.getProperty("https.nonProxyHosts")).toString());
        System.out.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
    }
}
