package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * A provider whose keys are locked until a password opens them (key-store files).
 */
public interface CryptoOperations {

    /**
     * The password comes as a char array, which the caller can overwrite afterwards.
     */
    boolean loadCertInfo(char[] password, KeyCertInfo keyCertInfo);
}
