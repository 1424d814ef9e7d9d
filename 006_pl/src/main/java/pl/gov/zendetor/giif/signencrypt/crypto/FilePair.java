package pl.gov.zendetor.giif.signencrypt.crypto;

import java.io.File;

/**
 * Para plików: wejściowego i wyjściowego.
 */
public interface FilePair {
    /**
     * Zwraca plik wejściowy.
     *
     * @return plik wejściowy
     */
    public File getInput();

    /**
     * Zwraca plik wyjściowy.
     *
     * @return plik wyjściowy
     */
    public File getOutput();
}
