package pl.com.galmelix.asn1;

/** Switch of the obfuscated ASN.1 structures: unset, so they take their ordinary path. */
public class StringConstants {

    private static String[] values;

    /**
     * values is never assigned in this class, so this returns null and callers take their null
     * path.
     */
    public static String[] NULL() {
        return values;
    }
}
