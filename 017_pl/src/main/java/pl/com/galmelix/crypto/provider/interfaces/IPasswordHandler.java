package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;

/**
 * Asks the user for the password of a key and hands it to the password container.
 */
public interface IPasswordHandler {

    /**
     * The password is put into passwordContainer, not returned; retry marks a repeated request for
     * the same key.
     */
    void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean retry)
            throws PasswordException;
}
