package pl.com.galmelix.szafir;

import java.io.IOException;
import java.nio.file.Files;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;

/**
 * The desktop application keeps its configuration, logs and temporary files under the user's
 * home; the tests give it a fresh one.
 */
public final class TestFolders {

    private TestFolders() {
    }

    /** The application's folders are fixed the first time they are asked for: under a temporary home. */
    public static synchronized void useTemporaryUserHome() throws IOException {
        String home = System.getProperty("user.home");
        try {
            // user.home is swapped only around the first getInstance call, which fixes the folders
            // under the temporary directory.
            System.setProperty("user.home", Files.createTempDirectory("szafir-home").toString());
            ApplicationFolderManager.getInstance();
        } finally {
            // The home is restored even if that call throws, so the rest of the run sees the real
            // home.
            System.setProperty("user.home", home);
        }
    }
}
