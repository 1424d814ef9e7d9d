package pl.com.galmelix.xml.element5;

/**
 * The switch that the list elements test while they write and parse; not set, the ordinary path.
 */
public class ControlFlag {

    /**
     * Always null, so any caller that compares or dereferences the value must allow for null.
     */
    public static String get() {
        return null;
    }
}
