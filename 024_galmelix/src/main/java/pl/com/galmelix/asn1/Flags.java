package pl.com.galmelix.asn1;

/**
 * The obfuscator's switches that the package's values test: enabled() is not 0 and disabled() is 0,
 * their ordinary path (the null checks and the full encoding).
 */
public class Flags {

    /**
     * Always 1, so a test of it against 0 always takes the non-zero branch.
     */
    public static int enabled() {
        return 1;
    }

    public static int disabled() {
        return 0;
    }
}
