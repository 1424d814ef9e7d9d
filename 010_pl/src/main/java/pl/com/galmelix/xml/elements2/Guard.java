package pl.com.galmelix.xml.elements2;

/**
 * The obfuscator's switch that 010's page and row lists read ({@code state}). Every caller takes
 * its ordinary path when it is set, so it is set, not null.
 */
public class Guard {

    /**
     * Zero-length but non-null, so a null test always sees it set.
     */
    private static final String[] state = new String[0];

    public static String[] state() {
        return state;
    }
}
