package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;

/**
 * Stand-in for the IAIK PKCS#11 wrapper's connector: the native part is the JDK's own PKCS#11
 * wrapper, which ships with the JDK, so there is nothing to unpack from a jar.
 */
public class PKCS11Connector {

    public static void loadWrapperFromJar(boolean force) throws IOException {
    }

    public static PKCS11 connectToPKCS11Module(String pkcs11ModulePath) throws IOException {
        if (pkcs11ModulePath == null || !new java.io.File(pkcs11ModulePath).isFile()) {
            throw new IOException("PKCS#11 module not found: " + pkcs11ModulePath);
        }
        return new PKCS11(pkcs11ModulePath);
    }
}
