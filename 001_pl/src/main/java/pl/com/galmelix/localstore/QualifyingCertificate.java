/*
 * Decides whether a certificate qualifies by validating its decoded form against a local
 * certificate store at the current time. The constructor binds the store, and when checking is on
 * the decision can also require a key usage, gated by a configuration switch. Engine failures
 * reach the caller as NoSuchFieldException.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;

public class QualifyingCertificate implements QualifyingCertificateChecker
{
    /**
     * Store used for validation; stays null when the object is built in bypass mode.
     */
    private LocalStore store;
    private static final String errorMessage;

    static
    {
        // the message text is stored XOR-encoded
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 105;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 95;
                    break;
            }
            // Key 4 combines with a mask cycling by position modulo 7; at index 0 the char is
            // XORed with 4 ^ 76 = 72.
            chars[i] = (char) (chars[i] ^ (4 ^ mask));
        }
        errorMessage = new String(chars).intern();
    }

    /**
     * Outside bypass mode a null store is rejected with IllegalArgumentException.
     */
    public QualifyingCertificate(final LocalStore store) {
        final boolean bypass = LocalStore.isBypassed();
        this.store = null;
        if (bypass) {
            return;
        }
        if (store == null) {
            throw new IllegalArgumentException(QualifyingCertificate.errorMessage);
        }
        this.store = store;
    }
    
    @Override
    public boolean isQualifyingCertificicate(final KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException {
        final boolean checking = LocalStore.isChecking();
        try {
            // Validity is judged at the moment of the call, so the same certificate can give a
            // different result later.
            boolean valid = ASN1Utils.checkCertificate(keyCertInfo.getCertDecoded(), this.store, new Date());
            if (!checking) {
                return valid;
            }
            // the key usage is only required when the setting is enabled
            if (valid && Config.isLogging()) {
                // Only a certificate that already passed validation is tested for key usage id 1.
                valid = keyCertInfo.hasKeyUsageId(1);
            }
            return valid;
        }
        catch (EngineException ex) {
            // Only the engine exception's message is carried over; its cause is not attached.
            throw new NoSuchFieldException(ex.getMessage());
        }
    }
}
