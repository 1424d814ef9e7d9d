package iaik.pkcs.pkcs11.wrapper;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's token information, copied from the JDK's own wrapper.
 */
public class CK_TOKEN_INFO {

    public char[] label;

    public char[] manufacturerID;

    public char[] model;

    public char[] serialNumber;

    public long flags;

    /**
     * Copies five fields; IAIK's class also has counts, lengths and versions.
     */
    CK_TOKEN_INFO(sun.security.pkcs11.wrapper.CK_TOKEN_INFO info) {
        label = info.label;
        manufacturerID = info.manufacturerID;
        model = info.model;
        serialNumber = info.serialNumber;
        flags = info.flags;
    }
}
