package pl.com.galmelix.xml;

/**
 * The counters that the ASN.1 sequence and record templates step and test; at 0 (never set) they
 * take their ordinary path.
 */
public class BaseElement {

    /**
     * Static, so one value is shared by every template in the process.
     */
    public static int count;

    public static int counter;
}
