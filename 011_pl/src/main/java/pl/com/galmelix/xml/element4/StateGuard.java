package pl.com.galmelix.xml.element4;

/**
 * The switches that the text elements test while they parse; not set, the ordinary path.
 */
public class StateGuard {

    /**
     * Returns null, not an empty array, so callers must check for null before indexing.
     */
    public static int[] flags() {
        return null;
    }
}
