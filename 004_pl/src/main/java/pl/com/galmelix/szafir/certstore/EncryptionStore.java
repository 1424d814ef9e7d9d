package pl.com.galmelix.szafir.certstore;

import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

/**
 * The recipients' certificates kept for encryption, keyed by the certificate's hash: its summary
 * and its encoded form. {@link EncryptionCertificateManager} saves it with XStream.
 */
class EncryptionStore {

    /**
     * TreeMap keeps the hash keys sorted, so the saved XML lists entries in key order.
     */
    Map<String, CertificateInfoWrapper> certificateInfoMap = new TreeMap<String, CertificateInfoWrapper>();
    Map<String, byte[]> certificateMap = new TreeMap<String, byte[]>();
}
