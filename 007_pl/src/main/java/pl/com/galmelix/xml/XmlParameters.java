package pl.com.galmelix.xml;

/**
 * The obfuscator's switch that 007's enveloped {@code xml.signature.XmlSigner} reads ({@code get}) and
 * sets ({@code set}). While it is unset the signer checks its input and writes its result to the target's
 * URI: the ordinary path, so it starts unset.
 */
public class XmlParameters {

    /**
     * Null until set is called. The array is stored as given, so later changes to it show through
     * get.
     */
    private static String[] parameters;

    public static String[] get() {
        return parameters;
    }

    public static void set(String[] value) {
        parameters = value;
    }
}
