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
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;

public interface CryptoProvider {
    /**
     * Otwiera zasob zawierający klucze i certyfikaty, potrzebne do operacji kryptografii
     *
     * @throws ProviderException
     */
    void open() throws ProviderException, IOException;

    /**
     * Zamyka zasob zawierający klucze i certyfikaty
     *
     * @throws ProviderException
     */
    void close() throws ProviderException;

    /**
     * Podpisuje dane wskazywaną metodą. Kluczem przekazywanym jest certyfikat, który do
     * tego klucza należy.
     *
     * @param aData
     * @param aDigestType
     * @param aCert
     * @param aPassword
     * @throws ProviderException
     */
    byte[] signData(byte[] aData, SupportedDigestAlgorithm aDigestType, KeyCertInfo aCert, PasswordContainer aPassword) throws ProviderException, PasswordException, CodedException;

    /**
     * Zwraca listę kluczy i certyfikatów.
     *
     * @throws ProviderException
     */
    List<KeyCertInfo> getKeyCertList() throws ProviderException;

    /**
     * Generuje klucz dla wskazanego certyfikatu
     *
     * @param aCert     - certyfikat związany z kluczem
     * @param aPassword - haslo do klucza
     * @throws ProviderException
     */
    ProviderSettings generateKey(KeyCertInfo aCert, PasswordContainer aPassword) throws ProviderException, PasswordException;

    /**
     * Generuje żądanie dla nowego certyfikatu
     *
     * @param aCert     - certyfikat dla operacji
     * @param aPassword - haslo do klucza
     */
    ProviderSettings createCertRequest(KeyCertInfo aCert, PasswordContainer aPassword) throws ProviderException, PasswordException, CodedException;

    /**
     * Czy to jest sprzetowa czy programowa biblioteka
     */
    boolean isHardware();

    /**
     * Czy certyfikat posiada klucz prywatny?
     *
     * @return - klucz dostepny
     */
    boolean hasPrivateKey(KeyCertInfo aCert);

    /**
     * Sprawdza czy jest karta w czytniku
     *
     * @throws ProviderException
     */
    boolean isCardInReader() throws ProviderException, IOException;

    /**
     * Sprawdza urządzenie
     */
    TokenRequestBuilder checkDevice();

    /**
     * Deszyfruje klucz sesyjny
     *
     * @param aData     - zakodowane dane
     * @param aCert     - certyfikat z kluczem prywatnym
     * @param aPassword - haslo do klucza
     * @throws ProviderException
     * @throws PasswordException
     */
    byte[] decryptKey(byte[] aData, KeyCertInfo aCert, PasswordContainer aPassword) throws ProviderException, PasswordException;

    /**
     * Nazwa biblioteki dostawcy
     */
    String getLibraryName();

    void setCloseSessionMode(boolean aCloseSession);

    boolean isCloseSessionMode();

}
