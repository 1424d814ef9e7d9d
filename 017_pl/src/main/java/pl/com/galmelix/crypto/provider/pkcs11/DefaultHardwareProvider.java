package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * The PKCS#11 provider as the token tools and {@link Pkcs11Token} build on it: {@link Pkcs11Provider},
 * which can also tell on which token (its place in the list of slots with a token) a key is.
 */
public class DefaultHardwareProvider extends Pkcs11Provider {

    /**
     * Returns the place of the key's slot among the slots holding a token, or -1 where it is in
     * none of them.
     */
    public int getTokenIndex(KeyCertInfo keyCertInfo) throws PKCS11Exception, IOException {
        // Connects to and initializes the module on first use, so this works before the provider
        // has opened it.
        if (getPkcs11() == null) {
            pkcs11 = PKCS11Connector.connectToPKCS11Module(getModulePath());
            pkcs11.C_Initialize(null, true);
        }
        // true lists only slots with a token present, so the index counts tokens, not all slots.
        long[] slots = pkcs11.C_GetSlotList(true);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == keyCertInfo.getSlotID()) {
                return i;
            }
        }
        return -1;
    }
}
