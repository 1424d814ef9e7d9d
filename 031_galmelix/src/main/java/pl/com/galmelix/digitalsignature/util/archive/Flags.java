package pl.com.galmelix.digitalsignature.util.archive;

/**
 * The archive viewers' state switch: set once the package's classes are loaded.
 */
class Flags {

    /**
     * Starts true and nothing here changes it, so initialized() always returns true.
     */
    private static boolean initialized = true;

    private Flags() {
    }

    static boolean initialized() {
        return initialized;
    }

    static boolean uninitialized() {
        return !initialized;
    }
}
