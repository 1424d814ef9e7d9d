package pl.talrivo;

/**
 * The obfuscator's switch that {@link Utf8Encoder} tests (in no part; written from its callers): no
 * token is set, the callers' ordinary path.
 */
public class Guard {

    /**
     * Always returns null, so every caller's test of the token takes its unset branch.
     */
    public static String token() {
        return null;
    }
}
