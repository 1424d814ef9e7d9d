package iaik.pkcs.pkcs11.wrapper;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's mechanism (code and parameter); {@link PKCS11} hands it
 * on to the JDK's own wrapper.
 */
public class CK_MECHANISM {

    public long mechanism;

    public Object pParameter;

    sun.security.pkcs11.wrapper.CK_MECHANISM toJdk() {
        // Parameters other than byte arrays are dropped; IAIK passes them on.
        if (pParameter instanceof byte[]) {
            return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism, (byte[]) pParameter);
        }
        return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism);
    }
}
