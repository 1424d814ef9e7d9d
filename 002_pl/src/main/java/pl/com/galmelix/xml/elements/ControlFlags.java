package pl.com.galmelix.xml.elements;

/**
 * The obfuscator's switch that this package's resource elements test when they read a node or
 * resolve a URI (missing from the first commit, written from its callers): unset, the path every
 * caller takes ordinarily (a set array would skip the node's text and the URI's base).
 */
public class ControlFlags {

    /**
     * The array is never assigned here, so get() always returns null.
     */
    private static int[] flags = null;

    public static int[] get() {
        return flags;
    }
}
