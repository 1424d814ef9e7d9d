package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** A provider whose key stays locked until the PIN of its certificate is given. */
public interface ILockedPrivateProvider {

    /**
     * The result tells whether the PIN unlocked that certificate's key.
     */
    boolean unlock(char[] pin, KeyCertInfo keyCertInfo);
}
