package pl.com.galmelix.xml.format;

/**
 * The namespace prefix that the transform elements are written with; none.
 */
public class Indenter {

    /**
     * Always returns the empty string, whatever state the program is in.
     */
    public static String getIndent() {
        return "";
    }
}
