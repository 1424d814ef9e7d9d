package pl.com.galmelix.xml.element3;

/**
 * The obfuscator's switch that 007's section and property lists read before they parse
 * ({@code get}). Every caller takes its ordinary path when it is set, so it is set, not null.
 */
public class ParseFlags {

    /**
     * One shared zero-length array; get returns this same instance on every call.
     */
    private static final String[] flags = new String[0];

    public static String[] get() {
        return flags;
    }
}
