package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;
import java.util.List;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.dialog.KeyEntryRecord;

/**
 * Interface modelujący dostawce do operacji kryptograficznych.
 */
public interface CryptoProvider {

    byte[] decrypt(final byte[] encryptedText, final KeyCertInfo keyCertInfo,
                   final PasswordContainer passwordHandler) throws ProviderException, PasswordException;

    /**
     * Podpisuje podane dane przy podanym identyfikatorze klucza.
     * @param dataToSign dane do podpisania
     * @param sha algorytm skrótu
     * @param keyCertInfo informacja o kluczu
     * @param passwordContainer komponent zajmujący się pozyskaniem PINu
     * @return podpisane dane
     */
    byte[] sign(final byte[] dataToSign,
                final SupportedDigestAlgorithm sha,
                final KeyCertInfo keyCertInfo,
                final PasswordContainer passwordContainer) throws ProviderException, PasswordException, ErrorCodeException;

     /**
     * Pobiera informacje o kluczach dostepnych w Provider.
     * @return lista kluczy
     */
     List<KeyCertInfo> listKeys() throws ProviderException;

    /**
     * Zwraca certyfikat dla danego identyfikatora klucza / certyfikatu.
     */
     byte[] getCertificate2(final KeyCertInfo keyCertInfo, final PasswordContainer passwordContainer) throws ProviderException, PasswordException;

     byte[] getPrivateKey(final KeyCertInfo keyCertInfo, final PasswordContainer passwordContainer) throws ProviderException, PasswordException, ErrorCodeException;

    /**
     * Zwraca dodatkowe informacje o providerze.
     */
     KeyEntryRecord getInfo();

    /**
     * Zwraca informacje czy jestesmy zalogowani do wybranego providera.
     */
     boolean isLoggedIn();

    /**
     * Zwraca informacje czy providerze jest gotowy do pracy.
     */
     boolean isReady() throws ProviderException, IOException;

    void logIn() throws ProviderException, IOException;

    void logOut() throws ProviderException;

    String getName();
}
