package pl.com.galmelix.xml.element;

/**
 * The switch that the header and request elements test; off, the ordinary path.
 */
public class Flags {

    public static boolean isDisabled() {
        return false;
    }
}
