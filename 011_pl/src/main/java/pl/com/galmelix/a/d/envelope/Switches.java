package pl.com.galmelix.a.d.envelope;

/**
 * The switches that the signed envelope tests while it decodes; off, the ordinary path.
 */
public class Switches {

    public static boolean isAlternate() {
        // Always false: decoding takes the ordinary path.
        return false;
    }

    public static boolean isEnabled() {
        // Always false: decoding takes the ordinary path.
        return false;
    }
}
