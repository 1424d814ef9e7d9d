/*
 * Checks a signature with a fresh PublicProvider and, when CmsSigner options are present and the
 * check fails, records an error message and code 1007 on the adapter. Any exception raised during
 * the check is printed and reported as false rather than thrown. The message key for the error
 * text is produced once by the static initializer.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifierAdapter;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlElement;

public class SignatureVerifier extends VerifierAdapter {
    private static final String messageKey;

    /**
     * Without options a failed check still returns false, but errorMessage and errorCode are left
     * as they were.
     */
    public boolean verifySignature(byte[] message, byte[] signedMessage, SupportedSignatureAlgorithm signatureAlgorithm, org.mozilla.jss.pkix.cert.Certificate verificationCert) throws ProviderException {
        XmlElement[] pol_agree2 = CmsSigner.getOptions();
        PublicProvider publicProvider = new PublicProvider();
        try {
            boolean isValid = publicProvider.verifySignature(message, signedMessage, signatureAlgorithm, verificationCert);
            if (pol_agree2 != null && !isValid) {
                this.errorMessage = MessageManager.getMessage(messageKey);
                this.errorCode = 1007;
                return false;
            }
            return isValid;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    static {
        // Decodes the packed message key.
        char[] chars = ""
                .toCharArray();
        // Each character is XORed with key ^ mask, the mask cycling over seven values by index.
        int key = 51;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        messageKey = new String(chars).intern();
    }
}
