package pl.com.galmelix.crypto.provider.interfaces;

import java.io.InputStream;
import java.security.Key;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;

public interface CryptoUtils {
    /**
     * Konwertuje string Base64 na array of bytes
     *
     * @param aData - string Base64
     */
    byte[] b64ToBin(String aData) throws ProviderException;

    /**
     * Konwertuje binarny na string Base64
     *
     * @param aData - dane binarne
     * @return - string Base64
     */
    String binToB64(byte[] aData) throws ProviderException;

    /**
     * Wylicza hash metodą dla bufora
     *
     * @param aMessage - bufor wejściowy
     * @param aMethod  - metoda algorytmu wyliczania hash-a
     */
    byte[] hashMessage(byte[] aMessage, SupportedDigestAlgorithm aMethod) throws ProviderException;

    /**
     * Wylicza hash metodą dla strumienia
     *
     * @param aMessage - strumień wejściowy
     * @param aMethod  - metoda algorytmu wyliczania hash-a
     */
    byte[] hashMessage(InputStream aMessage, SupportedDigestAlgorithm aMethod) throws ProviderException;

    /**
     * Weryfikuje podpis dowolnym algorytmem
     *
     * @param aData       - dane do weryfikacji
     * @param aSign       - podpis do danych
     * @param aMethod     - metoda podpisu
     * @param aPublicKey  - obiekt zawierający klucz publiczny
     * @param aDigestType - typ hash-a
     * @return - wynik porównania
     */
    boolean verifySignature(byte[] aData, byte[] aSign, SupportedSignatureAlgorithm aMethod, org.mozilla.jss.pkix.cert.Certificate aPublicKey, SupportedDigestAlgorithm aDigestType) throws ProviderException;

    /**
     * Potrzebny do weryfikacji podpisu
     *
     * @param aPublicKey
     * @param aMethod
     * @throws ProviderException
     */
    Signature initVerifySignature(org.mozilla.jss.pkix.cert.Certificate aPublicKey, SupportedSignatureAlgorithm aMethod) throws ProviderException;

    /**
     * Konwertuje strumień binarny na tablicę byte zawierającą dane Base64
     *
     * @param aData - strumień binarny danych
     * @return - tablica
     */
    byte[] binToB64Bytes(InputStream aData) throws ProviderException;

    /**
     * Zwraca zainicjowany obiekt Cipher
     *
     * @param aCipher
     * @param aKey
     * @param aIV
     * @param aWorkMode
     * @throws ProviderException
     */
    Cipher initCipher(String aCipher, Key aKey, IvParameterSpec aIV, int aWorkMode) throws ProviderException;

    /**
     * Szyfruje klucz sesyjny kluczem publicznym
     *
     * @param aSessionKey - dane wejsciowe
     * @throws ProviderException
     */
    byte[] encryptKey(byte[] aSessionKey, org.mozilla.jss.pkix.cert.Certificate aCert) throws ProviderException;
}
