package pl.gov.zendetor.giif.signencrypt.crypto;

import pl.gov.zendetor.giif.signencrypt.crypto.szafir.SzafirCryptoWrapper;

/**
 * Fabryka obiektów {@link CryptoWrapper}.
 */
public class CryptoWrapperFactory {
    /**
     * Created eagerly when the class loads, and the same wrapper is returned to every caller. It
     * must therefore hold no per-call state.
     */
    private static CryptoWrapper instance = new SzafirCryptoWrapper();

    /**
     * Zwraca obiekt biblioteki kryptograficznej.
     *
     * @return biblioteka kryptograficzna
     */
    public static CryptoWrapper getCryptoWraper() {
        return instance;
    }
}
