/*
 * Decides whether a certificate is qualifying by asking ASN1Utils for its qualification against a
 * LocalStore at the current time. When Options reports read-only mode, it also checks key usage.
 * The store is given once at construction and reused by every check. Both the constructor and the
 * check behave differently depending on whether LocalStore.getKeys() returns null.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.KeyReference;
import pl.com.galmelix.config.Options;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.localstore.StoreKeys;

public class QualifyingCertificate implements QualifyingCertificateChecker {

    /**
     * The store passed to ASN1Utils.getQualification; it stays null when getKeys() is non-null at
     * construction.
     */
    private LocalStore localStore;

    private static final String errorMessage = decode("");

    public QualifyingCertificate(LocalStore localStore) {
        super();

        // When getKeys() returns non-null, the constructor returns here, leaving localStore null
        // and skipping the null-argument check.
        final StoreKeys[] keys = LocalStore.getKeys();
        this.localStore = null;
        if (keys != null) {
            return;
        }
        if (localStore == null) {
            throw new IllegalArgumentException(errorMessage);
        }

        this.localStore = localStore;
    }

    /**
     * Checks whether provided certificate is qualifying certificate.
     *
     * @param certInfo certificate
     * @return true if the certificate is qualifying certificate, false otherwise
     * @throws InvalidBERException
     */
    @Override
    public boolean isQualifyingCertificicate(KeyCertInfo certInfo) throws InvalidBERException,
            NoSuchFieldException {
        final StoreKeys[] keys = LocalStore.getKeys();

        boolean returnValue;
        try {
            // The current time is passed as the moment at which the qualification is evaluated.
            final KeyReference qualification = ASN1Utils.getQualification(certInfo.getCertDecoded(),
                    this.localStore, new Date());

            // Only the QUALIFIED reference gives true; any other value, including null, gives
            // false.
            returnValue = KeyReference.QUALIFIED.equals(qualification);

            // The read-only key-usage rule applies only when getKeys() returned null; otherwise
            // the qualification result stands as computed.
            if (keys == null && returnValue) {
                // with the option set, a qualified certificate also needs key usage 1
                if (Options.isReadOnly()) {
                    returnValue = certInfo.hasKeyUsageId(1);
                }
            }
        } catch (EngineException e) {
            e.printStackTrace();

            // Engine failures are printed and rethrown as NoSuchFieldException with the same
            // message, since this method declares only InvalidBERException and
            // NoSuchFieldException.
            throw new NoSuchFieldException(e.getMessage());
        }

        return returnValue;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        // Each character is XORed with 38 XOR a key chosen from a seven-entry cycle by its
        // position; for example, position 9 uses the key for 9 % 7 = 2, which is 119.
        char[] characters = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 91;
                    break;
                case 4:
                    key = 117;
                    break;
                case 5:
                    key = 104;
                    break;
                default:
                    key = 17;
                    break;
            }
            characters[i] = (char) (characters[i] ^ (38 ^ key));
            i++;
        } while (i < characters.length);
        return new String(characters).intern();
    }
}
