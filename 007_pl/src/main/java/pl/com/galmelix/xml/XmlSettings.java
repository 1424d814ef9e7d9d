package pl.com.galmelix.xml;

/**
 * The obfuscator's switch that 007's {@code keys.CertEntry} sets ({@code setValue}) when its check code
 * is not zero. Nothing reads it back; it starts unset.
 */
public class XmlSettings {

    private static String value;

    public static void setValue(String newValue) {
        // The value is only stored; this class never returns it.
        value = newValue;
    }
}
