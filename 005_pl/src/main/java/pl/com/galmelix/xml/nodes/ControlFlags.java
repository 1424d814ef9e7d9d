package pl.com.galmelix.xml.nodes;

/**
 * The obfuscator's switch that this package's parsers test before they read a node's children.
 * Written from those calls (no part holds it here), unset: every caller's ordinary path (a non-null
 * array would skip the children).
 */
public class ControlFlags {

    /**
     * This field is never assigned here, so current() always returns null.
     */
    private static String[] flags;

    public static String[] current() {
        return flags;
    }
}
