package pl.com.galmelix.digitalsignature.gui.dialogs;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * The outcome of the signing / time-stamping certificate chooser (written from its callers):
 * whether it was cancelled and the certificate chosen for each of the two roles.
 */
public interface CertificateSelection {

    boolean isCancelled();

    /**
     * Each role gets its own getter; the interface sets no rule on null results after
     * cancellation.
     */
    KeyCertInfo getFirstChoice();

    KeyCertInfo getSecondChoice();
}
