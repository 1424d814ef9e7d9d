/*
 * Starts the desktop application. It pins the XML factories, sets up logging, resource files and
 * the Swing look and feel, registers Bouncy Castle and clears leftover temporary files. It then
 * shows a splash image, applies the configured language to the default locale and, on Windows, to
 * the registry. It initializes two singletons early and finally builds and shows the main window
 * on the Swing event thread.
 */
package pl.com.galmelix.szafir;

import java.awt.EventQueue;
import java.io.File;
import java.security.Security;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.SplashScreen2;
import pl.com.galmelix.szafir.util.FolderCleanerManager;
import pl.com.galmelix.szafir.util.WinRegistry;
import pl.com.galmelix.szafir.util.pdf.PDFBaseFontFactory;
import pl.com.galmelix.util.OSHelper;

public class Szafir {

    public static void main(String[] args) {

        // These four properties make JAXP use the JDK's bundled Xerces/Xalan implementations for
        // parsing, transformation and XPath, whatever other XML libraries are on the classpath.
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
        System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        System.setProperty("javax.xml.xpath.XPathFactory", "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");

        /* LOGGERS */
        ConfigManager.configureLoggers();

        /* ResourceFileHelper */
        ResourceFileHelper.initResourceFiles();

        // A zero initial delay makes tooltips appear as soon as the pointer rests on a component.
        ToolTipManager.sharedInstance().setInitialDelay(0);

        Logger logger = Logger.getLogger(Szafir.class.getName());

        // Windows gets the native Windows look and feel and other systems get Nimbus; a failure
        // only logs a warning, and Swing keeps its default look and feel.
        if (OSHelper.isWindows()) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem LookAndFeel", ex);
            }
        } else {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem LookAndFeel", ex);
            }
        }


        // Registering Bouncy Castle as a JCA provider makes its algorithms available to later
        // java.security lookups in this process.
        Security.addProvider(new BouncyCastleProvider());
        // Cleanup runs before any window is shown, so it completes before the user can start work
        // that writes temp or print files.
        clearTempFolder();


        SplashScreen2 splashScreen = new SplashScreen2(ResourceManager.getImageByRelativePath("splash.jpg").getImage(), 3, 400);
        splashScreen.splash();


        // The enum name is lower-cased into a language code, e.g. LanguageCode.PL becomes new
        // Locale("pl"), which then becomes the JVM default.
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        if (OSHelper.isWindows()) {
            try {
                // -2147483647L is HKEY_CURRENT_USER (0x80000001)
                WinRegistry.createKey(-2147483647L, "Software\\Example Vendor\\SZAFIR");
                // Only PL writes polish; every other language writes english.
                if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage() == LanguageCode.PL) {
                    WinRegistry.writeStringValue(-2147483647L, "Software\\Example Vendor\\SZAFIR", "lang", "polish");
                } else
                    WinRegistry.writeStringValue(-2147483647L, "Software\\Example Vendor\\SZAFIR", "lang", "english");

            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem jezyka w rejestrze.", ex);
            }
        }

        // The results are discarded; calling getInstance forces these singletons to initialize
        // now, during startup, instead of on first use.
        TechConfigManager.getInstance();

        PDFBaseFontFactory.getInstance();

        try {
            // Frame creation runs later on the event dispatch thread, so its exceptions are caught
            // and logged inside run; the outer catch only covers scheduling the task.
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        AbstractMainFrame mainFrame = MainFrameFactory.getMainFrame();
                        mainFrame.setVisible(true);
                    } catch (Exception ex) {
                        Logger logger = Logger.getLogger(Szafir.class.getName());
                        logger.log(Level.SEVERE, "Problem z głównym oknem aplikacji", ex);
                    }

                }
            });

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem z głównym oknem aplikacji", ex);
        }

    }

    /**
     * Finds the system temp directory by creating a probe temp file and taking its parent. It
     * clears the application temporary and print folders, then clears files in the system temp
     * directory whose names match the pkcs11wrapper native-library pattern. Every exception is
     * swallowed, so startup goes on even if cleanup fails.
     */
    static void clearTempFolder() {
        try {

            File tempFile = File.createTempFile("S_" + Long.toString(System.currentTimeMillis()), null);

            FolderCleanerManager folderCleanerManager = FolderCleanerManager.getInstance();

            folderCleanerManager.clear(new File(ApplicationFolderManager.getInstance().getTemporaryPath()), true);
            folderCleanerManager.clear(new File(ApplicationFolderManager.getInstance().getPrintPath()), true);
            folderCleanerManager.clear(tempFile.getParentFile(), false, "pkcs11wrapper\\d+.(dll|so|jnilib)");

            // The probe file is removed at the end; if an earlier step throws, the catch skips
            // this delete.
            tempFile.delete();

        } catch (Exception e) {

        }

    }
}
