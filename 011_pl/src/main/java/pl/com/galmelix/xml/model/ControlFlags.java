package pl.com.galmelix.xml.model;

/**
 * The switches that the model elements test while they parse; not set, the ordinary path.
 */
public class ControlFlags {

    /**
     * Always returns null, never an empty array.
     */
    public static int[] current() {
        return null;
    }
}
