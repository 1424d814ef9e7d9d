package pl.com.galmelix.xml;

/**
 * The switch that the key-store provider's test bench reads after listing the subjects; not set,
 * it leaves the provider as it is.
 */
public class Element {

    /**
     * Static and false until set. Every caller in the process shares it.
     */
    public static boolean debugFlag;

    /** The switch 028's {@code asn1.types} sequences read and flip; unset: their ordinary path. */
    public static boolean toggled;
}
