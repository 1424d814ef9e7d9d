/*
 * Works out the install folder from where the settings.xml resource was loaded and builds a
 * per-user data folder tree, creating each folder that is missing. The singleton computes every
 * path once in its constructor, and the getters return these strings, each absolute and ending
 * with the file separator. The constructor also deletes an etc folder under the install path and
 * publishes the temp path as the szafir.temp system property. createTemporaryWorkFolder makes
 * unique subfolders under that temp path.
 */
package pl.com.galmelix.szafir.config;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class ApplicationFolderManager {

    private static ApplicationFolderManager instance = null;
    private String applicationPath = null;
    private String applicationBinPath = null;
    private String userHomePath = null;
    private String userDataPath = null;
    private String configPath = null;
    private String logsPath = null;
    private String temporaryPath = null;
    private String debugPath = null;
    private String updatePath = null;
    private String commandPath = null;
    private String printPath = null;
    private String startPagePath = null;

    private ApplicationFolderManager() {
        String root = null;
        // this way is dependent on application structure
        URL url = ResourceManager.getURLByRelativePath("settings.xml");
        try {
            // A literal plus is escaped first so that URLDecoder does not turn it into a space.
            String temp = URLDecoder.decode(url.toString().replace("+", "%2B"), "UTF-8");
            int idx = temp.indexOf("/pl/com/galmelix/szafir/resources/settings.xml");
            // If the resource path is not found after the start, root stays null and is still
            // passed to getPath.
            if (idx > 0) {
                temp = temp.substring(0, idx);

                // strip the jar separator unless running from build/classes
                if ((!temp.startsWith("file:/") || !temp.endsWith("/build/classes"))) {
                    if (temp.endsWith("!")) {
                        idx = temp.indexOf("!");
                        temp = temp.substring(0, idx);
                    }
                }

                idx = temp.indexOf("file:/");
                if (idx >= 0) {
                    temp = temp.substring(idx + "file:/".length());
                    // Cutting at file:/ also drops the leading slash of a Unix path, so it is put
                    // back: opt/app/lib/app.jar becomes /opt/app/lib/app.jar.
                    if (OSHelper.isMac() || OSHelper.isUnix()) {
                        temp = File.separator + temp;
                    }
                }
                File f = new File(temp);
                root = f.getParentFile().getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        applicationPath = getPath(root);
        applicationBinPath = applicationPath + "bin/";
        userHomePath = getPath(System.getProperty("user.home"));
        // The per-user folder comes from APPDATA when it is set and otherwise from the user home,
        // with a fixed folder and the application name and version appended.
        String temp = System.getenv("APPDATA");
        if (StringUtil.isEmpty(temp)) {
            temp = userHomePath;
        }

        if (StringUtil.isEmpty(temp)) {
            // user home path not found
            temp = applicationPath;
        } else {
            temp = temp + File.separator + "KIR" + File.separator + ConfigManager.getApplicationNameAndVersion();
        }
        userDataPath = getPath(temp);
        // remove etc directory
        try {
            File etcFile = new File(applicationPath, "etc");
            if (etcFile.exists()) {
                FileUtil.delete(etcFile, false);
            }
        } catch (Exception e) {
            // do nothing
        }
        // userDataPath already ends with a separator, so each subfolder name can be appended
        // directly.
        configPath = getPath(userDataPath + "config/");

        logsPath = getPath(userDataPath + "logs/");
        temporaryPath = getPath(userDataPath + "temp/");
        updatePath = getPath(userDataPath + "update/");
        debugPath = getPath(userDataPath + "debug/");
        printPath = getPath(userDataPath + "print/");
        commandPath = getPath(userDataPath + "command/");
        startPagePath = getPath(userDataPath + "start-page/");

        System.setProperty("szafir.temp", temporaryPath);
    }

    public static synchronized ApplicationFolderManager getInstance() {
        if (instance == null) {
            instance = new ApplicationFolderManager();
        }
        return instance;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public String getApplicationBinPath() {
        return applicationBinPath;
    }

    public String getUserHomePath() {
        return userHomePath;
    }

    public String getUserDataPath() {
        return userDataPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getLogsPath() {
        return logsPath;
    }

    public String getTemporaryPath() {
        return temporaryPath;
    }

    public String getPrintPath() {
        return printPath;
    }

    public String getDebugPath() {
        return debugPath;
    }

    public String getCommandPath() {
        return commandPath;
    }

    public String getUpdatePath() {
        return updatePath;
    }

    public String getStartPagePath() {
        return startPagePath;
    }

    /**
     * The millisecond timestamp is combined with a random UUID, so two calls in the same
     * millisecond still get different folders; a failed mkdirs is not reported.
     */
    public File createTemporaryWorkFolder() {
        File result = new File(getInstance().getTemporaryPath(),
                DateTimeHelper.getCurrentDateTime("yyyyMMdd_HHmmss_SSS") + "-" + UUID.randomUUID().toString());
        result.mkdirs();
        return result;
    }

    /**
     * Creates the folder if it is missing, ignoring whether mkdirs succeeds, and returns its
     * absolute path with a trailing separator added only when it is not already there.
     */
    private String getPath(String path) {
        ParameterValidator.assertNotNull("path", path);
        String result = null;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        result = folder.getAbsolutePath();
        if (!result.endsWith(File.separator)) {
            result += File.separator;
        }
        return result;
    }
}
