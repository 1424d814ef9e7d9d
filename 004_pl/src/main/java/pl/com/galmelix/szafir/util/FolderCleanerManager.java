package pl.com.galmelix.szafir.util;

import java.io.File;
import java.util.regex.Pattern;

import pl.com.galmelix.util.FileUtil;

/**
 * Empties working folders: everything in them, or only the files whose names match a pattern.
 */
public final class FolderCleanerManager {

    private static FolderCleanerManager instance = null;

    private FolderCleanerManager() {
    }

    public static synchronized FolderCleanerManager getInstance() {
        if (instance == null) {
            instance = new FolderCleanerManager();
        }
        return instance;
    }

    /** Deletes the folder's files, and its subfolders too where withFolders is set. */
    public void clear(File folder, boolean withFolders) {
        clear(folder, withFolders, null);
    }

    /** As above, but only the entries whose names match the pattern (all where it is null). */
    public void clear(File folder, boolean withFolders, String namePattern) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder or a plain file; then nothing is deleted.
        if (files == null) {
            return;
        }
        // The pattern must match the whole name: "tmp.*" takes "tmp1.xml", but ".xml" takes
        // nothing.
        Pattern pattern = namePattern == null ? null : Pattern.compile(namePattern);
        for (File file : files) {
            if (pattern != null && !pattern.matcher(file.getName()).matches()) {
                continue;
            }
            if (file.isDirectory()) {
                // Without withFolders subfolders stay untouched, even when their names match.
                if (withFolders) {
                    FileUtil.delete(file);
                }
            } else {
                // A file that cannot be deleted is left in place without error.
                file.delete();
            }
        }
    }
}
