package pl.com.galmelix.xml;

/**
 * The obfuscator's flag that 007's enveloped {@code xml.signature.XmlSigner} tests after it writes a file
 * ({@code getFlag}; unset, it sets {@link XmlParameters}) and sets ({@code setFlag}). It starts set, so
 * the signer keeps its ordinary path.
 */
public class XmlFlags {

    /**
     * Static and unsynchronized, so every caller in the process shares one value and the last
     * setFlag wins.
     */
    private static String flag = "";

    public static String getFlag() {
        return flag;
    }

    public static void setFlag(String value) {
        flag = value;
    }

    /** The level 003's {@code TokenExport} tests after an export; 0, its ordinary path. */
    private static int level;

    /**
     * Nothing in this class assigns level, so it stays at the int default 0.
     */
    public static int level() {
        return level;
    }
}
