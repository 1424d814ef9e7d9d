package pl.com.galmelix.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories, plain files or both, and hidden ones only when asked to (FileUtil.getFiles,
 * getDirs and getFilesAndDirs list a folder with it).
 */
public class SimpleFileFilter implements FileFilter {

    private final boolean directories;
    private final boolean files;
    private final boolean hidden;

    public SimpleFileFilter(boolean directories, boolean files, boolean hidden) {
        this.directories = directories;
        this.files = files;
        this.hidden = hidden;
    }

    @Override
    public boolean accept(File file) {
        boolean kind = file.isDirectory() ? directories : file.isFile() && files;
        return kind && (hidden || !file.isHidden());
    }
}
