package pl.com.galmelix.xml;

/**
 * The switch that an element's decoder tests before it keeps the value it read; unset (never
 * set) it takes its ordinary path and keeps it.
 */
public class ControlFlags {

    /**
     * Static, so one switch is shared by every decoder in the process.
     */
    public static boolean bypass;
}
