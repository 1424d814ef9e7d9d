/*
 * Keeps application settings as a Properties object stored as XML in the config folder that
 * ApplicationFolderManager provides, behind a lazily created singleton. The first getter or setter
 * loads the file through getProperties, runs a one-time migration and writes the result back.
 * Setters change only the in-memory copy until saveProperties is called. A second Properties
 * object holds session-only values that are never written.
 */
package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.FileUtil;

public class AppPropertiesManager {

    public static final String DEFAULT_FONT_PROPERTY_NAME = "Default-PDF-Fonts";
    private static final String PROPERTIES_FILE = "properties.xml";
    /**
     * Created on the first getInstance call; the constructor reads the config folder, so
     * ApplicationFolderManager is built at that point too.
     */
    private static AppPropertiesManager instance = null;
    private String configPath = null;
    /**
     * Null until first access; after loadProperties runs it is never null, because every failure
     * path assigns an empty Properties.
     */
    private Properties properties = null;
    private final Properties tempProp = new Properties();
    private final XStream xstream = XMLStreamFactory.getNewAppPropertiesInstance();
    private static final Logger logger = Logger.getLogger(AppPropertiesManager.class.getName());

    private AppPropertiesManager() {
        configPath = ApplicationFolderManager.getInstance().getConfigPath();
    }

    public static synchronized AppPropertiesManager getInstance() {
        if (instance == null) {
            instance = new AppPropertiesManager();
        }
        return instance;
    }

    private Properties getProperties() {
        if (properties == null) {
            loadProperties();
        }
        return properties;
    }

    /**
     * Any failure, such as a missing file or XML that does not deserialize to Properties, is
     * caught and leaves an empty set without writing the file.
     */
    private void loadProperties() {
        try {
            String xml = FileUtil.loadTextFile(new File(configPath, PROPERTIES_FILE), "UTF-8");
            properties = (Properties) xstream.fromXML(xml);
            if (properties == null) {
                properties = new Properties();
            }
            String multiThreadVersion = properties.getProperty("multiThreadVersion");
            // When the version marker differs from multi.beta.3, the stored position and size of
            // the step-3 signature dialog are dropped and the marker is set, so this runs once per
            // file.
            if (multiThreadVersion == null || !multiThreadVersion.equals("multi.beta.3")) {
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.location.x");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.location.y");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.size.width");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.size.height");
                properties.setProperty("multiThreadVersion", "multi.beta.3");
            }
            saveProperties();
        } catch (Exception ex) {
            properties = new Properties();
        }
    }

    public void saveProperties() {
        try {
            // Write errors are only logged, so callers cannot tell whether the save succeeded.
            String xml = xstream.toXML(properties);
            FileUtil.saveFile(new File(configPath, PROPERTIES_FILE), xml.getBytes("UTF-8"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, ResourceManager.getLogMessage(AppPropertiesManager.class, "msg.203"), ex);
        }
    }

    public String getPropertyString(String key) {
        return getProperties().getProperty(key);
    }

    /**
     * Returns null for an absent key; a value that is not a decimal integer makes the constructor
     * throw NumberFormatException.
     */
    public Integer getPropertyInt(String key) {
        String value = getPropertyString(key);
        if (value != null) {
            return new Integer(value);
        }
        return null;
    }

    /**
     * The default applies only when the key is absent; any present value other than "true",
     * ignoring case, gives false.
     */
    public boolean getPropertyBoolean(String key, boolean defaultValue) {
        String value = getPropertyString(key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    public void setProperty(String key, String value) {
        getProperties().setProperty(key, value);
    }

    public void setProperty(String key, int value) {
        getProperties().setProperty(key, Integer.toString(value));
    }

    public void removeProperty(String key) {
        getProperties().remove(key);
    }

    public String getTempProperty(String name) {
        return tempProp.getProperty(name);
    }

    public void setTempProperty(String name, String value) {
        tempProp.setProperty(name, value);
    }
}
