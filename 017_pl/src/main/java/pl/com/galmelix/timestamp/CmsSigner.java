package pl.com.galmelix.timestamp;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.l;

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
	
		PasswordContainer.getInstance(pPw, true);
		a openCert = null;
		l chosenAlgorithm = null;
		try {
			openCert = pCryptoSettings.getCertDecoded();
			chosenAlgorithm = openCert.d().g();

			PublicProvider sm = new PublicProvider();
			if (!pToken) return pCryptoSettings.getPrivateProvider().buildSignedData(pCryptoSettings);
			
			 // create SignerInfo structure
			org.mozilla.jss.a.a signer = CmsHelper.createSignerInfo(openCert.d().h(), chosenAlgorithm);
			
		    // encode the signer structure
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        signer.a(bos);
	        byte[] unsignedAttr = bos.toByteArray(); // copy for hashing
	        byte[] digest = sm.hashMessage(unsignedAttr, SupportedDigestAlgorithm.SHA1);
	        bos = new ByteArrayOutputStream();
	        vb messageDigest = new vb(digest);
	        org.mozilla.jss.d.c.b digestAlgId = new org.mozilla.jss.d.c.b(SupportedDigestAlgorithm.SHA1.getOid(), new rb());
	        org.mozilla.jss.c.g attr = new org.mozilla.jss.c.g(digestAlgId, messageDigest);
	        attr.a(bos);
	        byte[] encodedAttrs = bos.toByteArray(); // digest structure to sign

	        byte[] signature = pCryptoSettings.getPrivateProvider().sign(encodedAttrs, pCryptoSettings);
	        // build ContentInfo
	        ByteArrayOutputStream data = new ByteArrayOutputStream();
	        dc sd = CmsHelper.buildContentInfo(signer, signature);
	        sd.a(data);
	        return data.toByteArray();
		} catch (PKCS11Exception ex) {
			throw new java.security.ProviderException();
		} catch (TokenException ex) {
			throw new java.security.ProviderException();	
		} catch (IOException ex) {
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
			int token = sm.getTokenIndex(pCryptoSettings);
			sm.close();
			return token;
		} catch (PKCS11Exception ex) {
			ex.printStackTrace();
			throw new java.security.ProviderException(ex.getMessage());
		} 
	}	
}
