package pl.com.galmelix.crypto.provider.jss;

/**
 * The obfuscator's switches that JssProvider tests, as they stand: its ordinary path (no short
 * circuit; the key-store setters and searches enabled).
 */
public class FeatureFlags {

    /**
     * Fixed values: no short circuit, and the setters and searches stay enabled.
     */
    public static boolean isShortCircuit() {
        return false;
    }

    public static boolean isEnabled() {
        return true;
    }
}
