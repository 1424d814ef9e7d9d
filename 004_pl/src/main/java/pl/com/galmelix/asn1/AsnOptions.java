package pl.com.galmelix.asn1;

/** Switch of the obfuscated name and choice decoders: unset, so they take their ordinary path. */
public class AsnOptions {

    private static String[] options;

    /**
     * options is never assigned in this class, so this returns null and callers take their null
     * path.
     */
    public static String[] getOptions() {
        return options;
    }
}
