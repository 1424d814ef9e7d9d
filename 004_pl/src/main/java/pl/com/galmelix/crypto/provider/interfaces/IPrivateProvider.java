package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;
import java.util.List;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.toolkit.TokenXmlExporter;

/**
 * A source of private keys and their certificates (a key store file, the Windows store, a
 * PKCS#11 token): lists the certificates, signs, decrypts and makes keys with them.
 */
public interface IPrivateProvider {

    void open() throws ProviderException, IOException;

    void close() throws ProviderException;

    List<KeyCertInfo> getKeyCertList() throws ProviderException;

    /**
     * Signs with the key of keyCertInfo using digestAlgorithm. The password container supplies the
     * key's secret, and a PasswordException is kept apart from other provider failures.
     */
    byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo,
            PasswordContainer password) throws ProviderException, PasswordException, CodedException;

    /**
     * Decrypts data with the private key of keyCertInfo, unlocked by the given password.
     */
    byte[] decryptKey(byte[] data, KeyCertInfo keyCertInfo, PasswordContainer password)
            throws ProviderException, PasswordException;

    ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer password)
            throws ProviderException, PasswordException;

    ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer password)
            throws ProviderException, PasswordException, CodedException;

    /**
     * True only when the provider holds the private key itself, not just the certificate.
     */
    boolean hasPrivateKey(KeyCertInfo keyCertInfo);

    /**
     * Tells a device-backed provider apart from a file or system store.
     */
    boolean isHardware();

    boolean isCardInReader() throws ProviderException, IOException;

    TokenXmlExporter checkDevice();

    String getLibraryName();

    boolean isCloseSessionMode();

    void setCloseSessionMode(boolean closeSessionMode);
}
