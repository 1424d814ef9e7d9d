package iaik.pkcs.pkcs11.wrapper;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's C_Initialize arguments (the flags the callers set).
 */
public class CK_C_INITIALIZE_ARGS {

    public long flags;

    public Object pReserved;

    sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS toJdk() {
        sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS args = new sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS();
        args.flags = flags;
        args.pReserved = pReserved;
        return args;
    }
}
