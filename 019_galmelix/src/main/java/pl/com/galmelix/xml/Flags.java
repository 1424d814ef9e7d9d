package pl.com.galmelix.xml;

/**
 * The counter that the ASN.1 choice and message templates step and test; at 0 (never set) they
 * take their ordinary path.
 */
public class Flags {

    /**
     * Static, so one value is shared by every template in the process.
     */
    public static int counter;
}
