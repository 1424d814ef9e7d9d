package pl.com.galmelix.xml.element5;

/**
 * The namespace prefix that the elements write their children with; not set, the ordinary path.
 */
public class XmlContext {

    /**
     * Always null, so callers must handle null before using it as a prefix.
     */
    public static String getPrefix() {
        return null;
    }
}
