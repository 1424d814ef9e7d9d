package pl.gov.zendetor.giif.signencrypt.crypto;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Interfejs dla biblioteki kryptograficznej.
 */
public interface CryptoWrapper {
    /**
     * Podpisuje i szyfruje pliki.
     *
     * @param from lista plików do podpisania i zaszyfrowania
     * @param recipients certyfikaty odbiorców
     * @return podpisane i zaszyfrowane pliki
     * @throws CryptoWrapperException jeśli wystąpi błąd biblioteki
     * @throws CryptoWrapperConfigurationException jeśli ustawienia biblioteki nie są poprawne
     * @throws CryptoWrapperExecutionException jeśli plików nie udało się podpisać lub zaszyfrować
     */
    public List<FilePair> signEncrypt(List<FilePair> from, List<X509Certificate> recipients);

    /**
     * Tworzy obiekt parujący plik wejściowy i wyjściowy.
     *
     * @param input plik wejściowy
     * @param output plik docelowy
     * @return obiekt parujący pliki
     */
    public FilePair createFilePair(File input, File output);
}
