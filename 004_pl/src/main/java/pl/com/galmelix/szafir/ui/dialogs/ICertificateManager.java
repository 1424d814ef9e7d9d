package pl.com.galmelix.szafir.ui.dialogs;

import java.io.IOException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * The certificates the key dialogs offer: read again on {@link #reloadCert()}, listed all or only
 * those fit for the use (signing, time-stamp authorisation, decryption).
 */
public interface ICertificateManager {

    /** Reads the certificates again; true when at least one was found. */
    boolean reloadCert() throws IOException, ProviderException;

    /**
     * All certificates as last read, whatever their use.
     */
    KeyCertInfo[] getCertificates();

    /** With {@code onlyCorrect} only the certificates {@link #isCorrectCertificateForSig} accepts. */
    KeyCertInfo[] getCertificatesForSig(boolean onlyCorrect);

    /** With {@code onlyCorrect} only the certificates {@link #isCorrectCertificateForTS} accepts. */
    KeyCertInfo[] getCertificatesForTS(boolean onlyCorrect);

    /**
     * Takes no onlyCorrect flag, unlike the signing and time-stamp lists.
     */
    KeyCertInfo[] getCertificatesForDecryption();

    boolean isCorrectCertificateForSig(KeyCertInfo certInfo);

    boolean isCorrectCertificateForTS(KeyCertInfo certInfo);

    boolean isCorrectCertificateForDecryption(KeyCertInfo certInfo);
}
