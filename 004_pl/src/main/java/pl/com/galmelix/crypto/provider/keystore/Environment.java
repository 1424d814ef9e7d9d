package pl.com.galmelix.crypto.provider.keystore;

/**
 * The key-store package's switch (unset: the ordinary path runs), and the class by whose code
 * source the provider finds its install folder.
 */
public class Environment {

    /**
     * Nothing in this class assigns it, so checkMode returns 0, the int default.
     */
    private static int mode;

    public static int checkMode() {
        return mode;
    }
}
