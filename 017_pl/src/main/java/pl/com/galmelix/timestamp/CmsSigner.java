/*
 * Signs with a key described by KeyCertInfo. When pToken is false, it returns the provider's
 * exported key instead. Otherwise the request info is built from the certificate's subject and
 * public key, DER-encoded and SHA-1 hashed. The hash is wrapped in a DigestInfo, signed by the
 * private provider and packed by CmsHelper.buildContentInfo. A second method asks a PKCS#11
 * hardware provider which token holds the key. Both methods first call
 * PasswordContainer.getInstance with the password handler.
 */
package pl.com.galmelix.timestamp;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class CmsSigner {

	

	@SuppressWarnings("deprecation")
	public static byte[] signData(KeyCertInfo pCryptoSettings, boolean pToken,
			IPasswordHandler pPw) throws PasswordException, ProviderException,
			java.security.ProviderException {
	
		// Called before any key access; the returned instance is not kept.
		PasswordContainer.getInstance(pPw, true);
		Certificate openCert = null;
		Name chosenAlgorithm = null;
		try {
			openCert = pCryptoSettings.getCertDecoded();
			chosenAlgorithm = openCert.getInfo().getSubject();

			PublicProvider sm = new PublicProvider();
			// With pToken false no signing happens, and the exported key bytes are returned as
			// they are.
			if (!pToken) return pCryptoSettings.getPrivateProvider().exportKey(pCryptoSettings);
			
			 // create SignerInfo structure
			CertificationRequestInfo signer = CmsHelper.createSignerInfo(openCert.getInfo().getSubjectPublicKeyInfo(), chosenAlgorithm);
			
		    // encode the signer structure
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // If createSignerInfo returned null, this encode throws NullPointerException.
	        signer.encode(bos);
	        byte[] unsignedAttr = bos.toByteArray(); // copy for hashing
	        // The hash covers the DER encoding of the request info.
	        byte[] digest = sm.hashMessage(unsignedAttr, SupportedDigestAlgorithm.SHA1);
	        bos = new ByteArrayOutputStream();
	        OCTET_STRING messageDigest = new OCTET_STRING(digest);
	        // The DigestInfo pairs the SHA-1 OID, with NULL parameters, with the hash, so the
	        // provider signs an already wrapped digest.
	        AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
	        DigestInfo attr = new DigestInfo(digestAlgId, messageDigest);
	        attr.encode(bos);
	        byte[] encodedAttrs = bos.toByteArray(); // digest structure to sign

	        byte[] signature = pCryptoSettings.getPrivateProvider().sign(encodedAttrs, pCryptoSettings);
	        // build ContentInfo
	        ByteArrayOutputStream data = new ByteArrayOutputStream();
	        SEQUENCE sd = CmsHelper.buildContentInfo(signer, signature);
	        sd.encode(data);
	        return data.toByteArray();
		} catch (IOException | TokenException ex) {
			// Encoding and token errors surface as java.security.ProviderException.
			throw new java.security.ProviderException();
		} catch (java.security.ProviderException ex) {
			throw new java.security.ProviderException();
		}
    }	
	
	/**
	 * Returns the index of the token that holds the given key.
	 */
	public static int findTokenIndex(KeyCertInfo pCryptoSettings, IPasswordHandler pPw) throws IOException, PasswordException, ProviderException{
		PasswordContainer.getInstance(pPw, true);
		try {
			pl.com.galmelix.crypto.provider.pkcs11.DefaultHardwareProvider sm = new pl.com.galmelix.crypto.provider.pkcs11.DefaultHardwareProvider();
			// The module is closed only after a successful lookup. A PKCS11Exception is printed
			// and rethrown with its message.
			int token = sm.getTokenIndex(pCryptoSettings);
			sm.closeModule();
			return token;
		} catch (PKCS11Exception ex) {
			ex.printStackTrace();
			throw new java.security.ProviderException(ex.getMessage());
		} 
	}	
}
