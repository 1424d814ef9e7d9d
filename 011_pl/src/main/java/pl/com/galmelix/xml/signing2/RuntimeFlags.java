package pl.com.galmelix.xml.signing2;

/**
 * The switches that the link elements test while they write and read; off, the ordinary path.
 */
public class RuntimeFlags {

    /**
     * Both methods here always return false.
     */
    public static boolean isWriteRestricted() {
        return false;
    }

    public static boolean isReadEnabled() {
        return false;
    }
}
