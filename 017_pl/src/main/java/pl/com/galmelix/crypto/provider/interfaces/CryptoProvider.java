package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;
import java.net.URI;

import iaik.pkcs.pkcs11.TokenException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * A source of private keys and their certificates (a PKCS#11 token or key-store files): lists the
 * keys, logs in to a key and signs or decrypts with it.
 */
public interface CryptoProvider {

    KeyCertInfo[] getKeyCertInfos() throws ProviderException;

    String getTokenDescription() throws ProviderException;

    String getSerialNumber() throws ProviderException;

    void login(KeyCertInfo keyCertInfo) throws ProviderException, PasswordException;

    void logout(KeyCertInfo keyCertInfo) throws ProviderException;

    /**
     * The input is the DigestInfo, not the data, so hashing happens before this call.
     */
    byte[] sign(byte[] digestInfo, KeyCertInfo keyCertInfo) throws ProviderException, PasswordException;

    void closeModule() throws ProviderException;

    void scanSlots() throws ProviderException, IOException;

    boolean isHardwareBased();

    void setUris(URI[] uris);

    void setModulePath(String modulePath);

    String getModulePath();

    boolean isTokenPresent() throws ProviderException, IOException;

    /**
     * The only method that also lets the PKCS#11 wrapper's TokenException through, alongside
     * password and provider failures.
     */
    byte[] exportKey(KeyCertInfo keyCertInfo) throws IOException, ProviderException, TokenException, PasswordException;

    byte[] decrypt(byte[] data, KeyCertInfo keyCertInfo) throws ProviderException, PasswordException;
}
