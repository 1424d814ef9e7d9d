package pl.com.galmelix.xml.link;

/**
 * The switches that the link elements test; not set, the ordinary path.
 */
public class ControlFlags {

    /**
     * Always returns null, never an empty array.
     */
    public static int[] getFlags() {
        return null;
    }
}
