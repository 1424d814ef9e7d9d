package pl.com.galmelix.szafir.resources;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Puts the files the user may edit (the file categories of the open dialog and their schema)
 * into the config folder, from the copies shipped with the program, where they are missing.
 */
public final class ResourceFileHelper {

    /**
     * These names are also the resource paths of the shipped copies, beside ResourceManager.
     */
    private static final String[] CONFIG_FILES = {"FileCategoryList.xml", "FileCategoryList.xsd"};

    private ResourceFileHelper() {
    }

    public static void initResourceFiles() {
        String configPath = ApplicationFolderManager.getInstance().getConfigPath();
        for (String name : CONFIG_FILES) {
            File file = new File(configPath, name);
            // Only missing files are written, so the user's edits survive. Deleting a file
            // restores the shipped copy at the next start.
            if (!file.exists()) {
                try {
                    FileUtil.saveFile(file, ResourceManager.getBytesByRelativePath(name));
                } catch (Exception ex) {
                    // A failure is logged, and the next file is still tried.
                    Logger.getLogger(ResourceFileHelper.class.getName()).log(Level.WARNING, name, ex);
                }
            }
        }
    }
}
