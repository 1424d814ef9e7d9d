package pl.com.galmelix.xml.element;

/**
 * The two switches that the elements test while they write and parse; both off, the ordinary path.
 */
public class Command {

    /**
     * Both are constant false, so every test of either switch takes the ordinary path.
     */
    public static boolean getFlip() {
        return false;
    }

    public static boolean getFlop() {
        return false;
    }
}
