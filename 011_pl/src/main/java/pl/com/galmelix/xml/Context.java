package pl.com.galmelix.xml;

/**
 * The switch that the group elements test while they write and parse; not set, the ordinary path.
 */
public class Context {

    public static String getFlag() {
        // Always null, so every test takes the ordinary path.
        return null;
    }
}
