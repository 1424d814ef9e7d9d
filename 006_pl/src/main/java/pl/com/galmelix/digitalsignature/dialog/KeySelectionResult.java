package pl.com.galmelix.digitalsignature.dialog;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * The keys chosen in the key selection dialog (in no part; written from {@link KeySelectionDialog}).
 */
public interface KeySelectionResult {

    /**
     * Ask this first, before using either key.
     */
    boolean isCancelled();

    KeyCertInfo getSigningKey();

    KeyCertInfo getEncryptionKey();
}
