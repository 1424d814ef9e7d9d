package pl.com.galmelix.crypto.provider.toolkit;

/**
 * The obfuscator's switch that {@link TokenExport} tests and sets (in no part; written from its
 * callers): it starts forward, the callers' ordinary path.
 */
public class FlowFlags {

    private static boolean forward = true;

    public static boolean isForward() {
        return forward;
    }

    /**
     * Always the negation of isForward, so one call to update flips both.
     */
    public static boolean isReversed() {
        return !forward;
    }

    public static void update(boolean value) {
        forward = value;
    }
}
