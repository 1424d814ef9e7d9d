package pl.com.galmelix.xml.parts;

/**
 * The switches that the container elements test while they write and parse; not set, the ordinary path.
 */
public class Config {

    /**
     * Always returns null, never an empty array.
     */
    public static String[] getFlags() {
        return null;
    }
}
