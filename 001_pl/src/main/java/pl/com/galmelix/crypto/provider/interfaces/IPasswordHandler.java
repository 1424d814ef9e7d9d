package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;

/**
 * Interfejs do 'handlera', tzn. tego, co zajmuje sie
 * rzadaniem PINow od uzytkownika.
 */
public interface IPasswordHandler {
    /**
     * Gets a password for the given key.
     * @param keyCertInfo key information
     * @param passwordContainer a password container
     * @param isPrivateKey indicates whether it's a private or public key
     * @throws PasswordException
     */
    void getPassword(final KeyCertInfo keyCertInfo,
                     final PasswordContainer passwordContainer,
                     final boolean isPrivateKey) throws PasswordException;

    /**
     * Gets a password for the given key.
     * @param keyEntry key information
     * @param passwordContainer a password container
     * @param isPrivateKey indicates whether it's a private or public key
     * @throws PasswordException
     */
    void getPassword(final KeyEntry keyEntry,
                     final PasswordContainer passwordContainer,
                     final boolean isPrivateKey) throws PasswordException;

    void setMaxPasswordCount(final int value);
}
