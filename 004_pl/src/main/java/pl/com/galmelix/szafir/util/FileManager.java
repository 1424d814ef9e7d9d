package pl.com.galmelix.szafir.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** What the file dialogs need of the file system beyond java.io. */
public final class FileManager {

    private FileManager() {
    }

    /**
     * The folder a link stands for (a symbolic link resolved to its target); any other file is
     * given back as it is.
     */
    public static File getRealPathForShortcut(File file) {
        if (file != null && Files.isSymbolicLink(file.toPath())) {
            try {
                // The real path follows every link in the chain; when it cannot be resolved the
                // link itself is returned.
                return file.toPath().toRealPath().toFile();
            } catch (IOException ex) {
                return file;
            }
        }
        return file;
    }

    /** Opens the file in the program the system uses for its kind. */
    public static void openOtherApp(File file) throws IOException {
        // Throws IOException when the system has no program for the file's kind.
        Desktop.getDesktop().open(file);
    }
}
