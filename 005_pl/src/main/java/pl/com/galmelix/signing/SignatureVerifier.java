/*
 * Checks a digital signature over some data against a certificate by passing them to a new
 * PublicProvider, and reports the outcome as a boolean. When SignerBase's check state is set, a
 * failed check also fills the inherited errorMessage and errorCode fields.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapterBase;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Klasa udostępniająca interfejs do weryfikacji podpisów cyfrowych.
 * 
 */

public class SignatureVerifier extends VerifyingAdapterBase {

	public boolean verify(byte[] signature, byte[] data, 
			SupportedSignatureAlgorithm signatureAlgorithm, 
			org.mozilla.jss.pkix.cert.Certificate certificate) throws ProviderException {
    	int[] checkState = SignerBase.getCheckState();
        PublicProvider provider = new PublicProvider();
        try {
            boolean verified = provider.
                    verifySignature(signature, data, signatureAlgorithm, certificate);
            // With no check state, the provider's result is returned as is and the error fields
            // are left untouched.
            if (checkState == null) {
                return verified;
            }
            if (verified) {
                return true;
            }
            errorMessage = MessageManager.getMessage(verifyErrorKey);
            // 1007 marks a signature that the provider reported as not matching.
            errorCode = 1007;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    
        private final static String verifyErrorKey;
        static { char[] chars = "".toCharArray();
        // Each char is XORed with the key 105 combined with one of seven constants, chosen by the
        // char's index modulo 7.
        for (int i = 0,key = 105; i < chars.length; i++) {
          switch (i % 7) {
            case 0: chars[i] ^= key ^ 54; break;
            case 1: chars[i] ^= key ^ 7; break;
            case 2: chars[i] ^= key ^ 61; break;
            case 3: chars[i] ^= key ^ 27; break;
            case 4: chars[i] ^= key ^ 47; break;
            case 5: chars[i] ^= key ^ 72; break;
            default: chars[i] ^= key ^ 80; break;   
          }
        }
        verifyErrorKey = new String(chars).intern();
    }
}
